/*
 * Lists private message threads for a ListView, one row per user ID. refresh rebuilds threadIds
 * from the service's privateMessageNicknames keys and sorts them with ThreadComparator, newest
 * last message first. getView fills each row with the nickname, the last message text and its
 * HH:mm time. A missing nickname is derived from the live user and cached back into the map. Until
 * refresh runs, threadIds is empty and getCount is 0.
 */
package app.listeners;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dk.galbemex.User;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ChunkedTextMessage;
import dk.galbemex.gui.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import testing.mrido1.gui.R;

/**
 * Adapter listing private message threads.
 */
public final class PrivateMessageThreadAdapter extends BaseAdapter {
    public final MainActivity activity;
    /**
     * activity supplies the service; context inflates rows and formats display names.
     */
    public final MainActivity context;
    /**
     * Thread user IDs in display order. refresh clears and refills them, and every getter reads
     * them by position.
     */
    public final ArrayList<Integer> threadIds = new ArrayList<>();
    /** Per-thread HH:mm formatter. */
    public final ThreadLocal<SimpleDateFormat> timeFormat =
            ThreadLocal.withInitial(new TimeFormatSupplier());

    public PrivateMessageThreadAdapter(MainActivity activity, MainActivity context) {
        super();
        this.activity = activity;
        this.context = context;
    }

    /**
     * Clearing first means a missing service or map leaves the list empty, and
     * notifyDataSetChanged still runs so the view shows that.
     */
    public void refresh() {
        threadIds.clear();
        TeamTalkService svc = activity.getService();
        if (svc != null) {
            ConcurrentHashMap<Integer, String> map = svc.privateMessageNicknames;
            if (map != null) {
                threadIds.addAll(map.keySet());
                Collections.sort(threadIds, new ThreadComparator(this));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return threadIds.size();
    }

    @Override
    public Object getItem(int position) {
        return threadIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The user ID doubles as the stable row ID.
        return threadIds.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MainActivity context = this.context;
        View view = (convertView != null)
                ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_private_message_thread, parent, false);

        Integer userId = threadIds.get(position);
        int userIdValue = userId;
        TextView nicknameView = view.findViewById(R.id.pm_thread_nickname);
        TextView lastMessageView = view.findViewById(R.id.pm_thread_last_message);
        TextView timeView = view.findViewById(R.id.pm_thread_time);

        String nickname = "";
        TeamTalkService svc = activity.getService();
        if (svc != null) {
            nickname = svc.privateMessageNicknames.get(userId);
            // A missing or empty nickname is resolved from the user list and written back, so
            // later binds skip the lookup. An unknown user gets a fallback such as "User 12" for
            // ID 12, and that fallback is not cached.
            if (nickname == null || nickname.isEmpty()) {
                User user = svc.users.get(userId);
                if (user != null) {
                    nickname = ServerListUtils.getDisplayName(context, activity.prefs, user);
                    svc.privateMessageNicknames.put(userId, nickname);
                } else {
                    nickname = "User " + userIdValue;
                }
            }
        }
        nicknameView.setText(nickname);

        Vector<ChunkedTextMessage> history = null;
        if (svc != null) {
            ConcurrentHashMap<Integer, Vector<ChunkedTextMessage>> map = svc.privateMessages;
            if (map != null) {
                history = map.get(userId);
            }
        }
        // A missing or empty history clears both fields, so a reused row shows no old message.
        if (history != null && !history.isEmpty()) {
            ChunkedTextMessage lastMsg = history.lastElement();
            lastMessageView.setText(lastMsg.szMessage);
            timeView.setText(timeFormat.get().format(lastMsg.timestamp));
        } else {
            lastMessageView.setText("");
            timeView.setText("");
        }

        // For example, nickname X with last message "hi" at 14:05 gives "X, hi, 14:05". Empty
        // parts still leave their commas.
        view.setContentDescription(
                nickname + ", " + lastMessageView.getText() + ", " + timeView.getText());

        return view;
    }
}
