/*
 * Feeds the media tab's expandable list from the service. notifyDataSetChanged clears both lists
 * and refills them, and can add at most one entry: the client's own user with the service's last
 * media file. It adds that entry only while the service is streaming. users and files are parallel
 * lists that share indexes, so getGroupView pairs a user's name with the matching file name. No
 * group has children.
 */
package app.listeners;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import dk.galbemex.MediaFileInfo;
import dk.galbemex.User;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.databinding.ItemMediaBinding;
import dk.galbemex.gui.databinding.ItemMediaUserBinding;

import java.io.File;
import java.util.ArrayList;

/**
 * The media tab: the users who stream a media file to the channel, each with its file. The client
 * knows of its own stream (the service's streaming state and last media file); a user has no child
 * rows, as no video or desktop frames arrive.
 */
public final class MediaAdapter extends BaseExpandableListAdapter {
    public final MainActivity activity;
    public final ArrayList<User> users = new ArrayList<>();
    public final ArrayList<MediaFileInfo> files = new ArrayList<>();

    public MediaAdapter(MainActivity activity) {
        this.activity = activity;
    }

    /** Reads the streaming users again from the service, then redraws. */
    @Override
    public void notifyDataSetChanged() {
        // Both lists are cleared together, so that they keep the same length and indexes.
        users.clear();
        files.clear();
        TeamTalkService svc = activity.getService();
        // Null when there is no service or the client's own id is not in service.users.
        User me = svc != null ? svc.users.get(svc.ttclient.getMyUserID()) : null;
        // svc is not null here, because me can only be set when it exists; lastElement is safe
        // only because the list was just checked not to be empty.
        if (me != null && svc.streaming && !svc.mediaFiles.isEmpty()) {
            users.add(me);
            files.add(svc.mediaFiles.lastElement());
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return users.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // With no children, the groups have nothing to expand into.
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return users.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The user id serves as the group id, which matches hasStableIds returning true.
        return users.get(groupPosition).nUserID;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ItemMediaUserBinding row = convertView != null ? ItemMediaUserBinding.bind(convertView)
                : ItemMediaUserBinding.inflate(LayoutInflater.from(activity), parent, false);
        row.mediaicon.setImageResource(android.R.drawable.ic_media_play);
        row.mediaNicknameTextview.setText(ServerListUtils.getDisplayName(activity, activity.prefs, users.get(groupPosition)));
        // Only the last part of the path is shown, so "/storage/music/song.mp3" is shown as
        // "song.mp3".
        row.mediainfoTextview.setText(new File(files.get(groupPosition).szFileName).getName());
        return row.getRoot();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        return ItemMediaBinding.inflate(LayoutInflater.from(activity), parent, false).getRoot();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
