/*
 * Feeds one RecyclerView with one of three kinds of rows, chosen by the type code given at
 * construction: recording files from a RecordingFilesBottomSheet (0), sound theme catalog entries
 * from a SoundThemeCatalogActivity (1), or feedback reply bubbles from a list of ReplyItem (any
 * other value). The data object's class must match the type, because getItemCount,
 * onCreateViewHolder and onBindViewHolder all cast it by that code. Each adapter instance builds
 * only one kind of row, so the viewType argument is ignored. Binding rebuilds click handlers,
 * accessibility text and accessibility actions for every row, because rows are recycled.
 */
package app.listeners;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import dk.galbemex.data.FeedbackManager.ReplyItem;
import dk.galbemex.data.SoundThemeCatalogManager.SoundThemeCatalogItem;
import dk.galbemex.gui.RecordingFilesBottomSheet;
import dk.galbemex.gui.SoundThemeCatalogActivity;
import dk.galbemex.utils.ItemActionListener;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import testing.mrido1.gui.R;

public final class MultiListAdapter extends RecyclerView.Adapter {
    /**
     * Selects the row kind and decides how data is cast; a mismatch between the two raises
     * ClassCastException on first use.
     */
    public final int type;
    /**
     * Holds the owning sheet or activity for types 0 and 1, or the reply list itself for the other
     * types.
     */
    public final Object data;

    public MultiListAdapter(int i, Object obj) {
        this.type = i;
        this.data = obj;
    }

    /**
     * Fixes type 2, so data is always read as a reply list.
     */
    public MultiListAdapter(ArrayList data) {
        this.type = 2;
        this.data = data;
    }

    @Override
    public int getItemCount() {
        // Counts come from the live collection on the owner, so the owner must call the adapter's
        // notify methods after changing that collection.
        int i = this.type;
        if (i == 0) {
            return ((RecordingFilesBottomSheet) this.data).recordings.size();
        }
        if (i == 1) {
            return ((SoundThemeCatalogActivity) this.data).items.size();
        }
        return ((List) this.data).size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
        switch (this.type) {
            case 0: {
                RecordingViewHolder viewHolder = (RecordingViewHolder) holder;
                RecordingFilesBottomSheet sheet = (RecordingFilesBottomSheet) this.data;
                final File file = sheet.recordings.get(i);
                // Style 3 is DateFormat.SHORT for both date and time.
                String dateTime = DateFormat.getDateTimeInstance(3, 3).format(file.lastModified());
                long bytes = file.length();
                // Sizes under 1024 bytes are shown in bytes, and larger ones in whole kilobytes by
                // integer division, so 1536 bytes shows as 1.
                String size = bytes < 1024 ? sheet.getString(R.string.recording_file_size_bytes, bytes) : sheet.getString(R.string.recording_file_size_kilobytes, bytes / 1024);
                final CharSequence details = ViewTranslator.getTranslatedFormattedText(sheet.getResources(), R.string.recording_file_details, dateTime, size);
                viewHolder.nameView.setText(file.getName());
                viewHolder.detailsView.setText(details);
                // Matched with File.equals, so only the entry equal to sheet.currentFile gets the
                // playing state, and every other row gets a null state that clears any value left
                // over from recycling.
                boolean current = file.equals(sheet.currentFile);
                View row = viewHolder.itemView;
                row.setContentDescription(ViewTranslator.getTranslatedFormattedText(sheet.getResources(), R.string.recording_file_accessibility_label, file.getName(), details));
                ViewCompat.setStateDescription(row, current ? sheet.getString(R.string.recording_state_playing) : null);
                row.setOnClickListener(new ClickListener(this, 8, file));
                row.setOnLongClickListener(new RecordingFileLongClickListener(this, file));
                // Removing any delegate left from an earlier bind keeps the actions added below as
                // the only custom accessibility behaviour on this row.
                ViewCompat.setAccessibilityDelegate(row, null);
                // The action IDs are stored on the holder so that a recycled row drops its old
                // share and delete actions before new ones are added. Without this, actions for
                // earlier files would pile up on the row.
                if (viewHolder.shareActionId != 0) {
                    ViewCompat.removeAccessibilityAction(row, viewHolder.shareActionId);
                    viewHolder.shareActionId = 0;
                }
                if (viewHolder.deleteActionId != 0) {
                    ViewCompat.removeAccessibilityAction(row, viewHolder.deleteActionId);
                    viewHolder.deleteActionId = 0;
                }
                // The plain click action is relabelled as play and routed to the same file as the
                // share and delete actions, with codes 0, 1 and 2.
                ViewCompat.replaceAccessibilityAction(row, androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, sheet.getString(R.string.recording_action_play), new RecordingActionListener(this, file, 0));
                viewHolder.shareActionId = ViewCompat.addAccessibilityAction(row, sheet.getString(R.string.recording_action_share), new RecordingActionListener(this, file, 1));
                viewHolder.deleteActionId = ViewCompat.addAccessibilityAction(row, sheet.getString(R.string.recording_action_delete), new RecordingActionListener(this, file, 2));
                break;
            }
            case 1: {
                SoundThemeViewHolder viewHolder2 = (SoundThemeViewHolder) holder;
                SoundThemeCatalogActivity catalogActivity = (SoundThemeCatalogActivity) this.data;
                SoundThemeCatalogItem catalogItem = catalogActivity.items.get(i);
                viewHolder2.nameView.setText(catalogItem.name);
                // Version and status lines are always present. Author and description are appended
                // on their own lines only when they are non-empty.
                String description = catalogActivity.getString(R.string.sound_theme_catalog_version, catalogItem.version) + "\n" + catalogActivity.getStatusText(catalogItem);
                if (!TextUtils.isEmpty(catalogItem.author)) {
                    description = new StringBuilder(description).append("\n").append(catalogActivity.getString(R.string.sound_theme_catalog_author, catalogItem.author)).toString();
                }
                if (!TextUtils.isEmpty(catalogItem.description)) {
                    description = new StringBuilder(description).append("\n").append(catalogItem.description).toString();
                }
                viewHolder2.detailsView.setText(description);
                viewHolder2.detailsView.setTag("translation_user_content");
                viewHolder2.actionButton.setText(SoundThemeCatalogActivity.getActionLabel(catalogActivity, catalogItem));
                // TextUtils.equals also treats two nulls as equal. The button is disabled only
                // while this item's id is the one with a pending operation.
                viewHolder2.actionButton.setEnabled(!TextUtils.equals(catalogActivity.pendingItemId, catalogItem.id));
                // The same pieces as the visible text, with the name first, are joined with commas
                // for the row's spoken description.
                List<String> segments = new ArrayList<>();
                segments.add(catalogItem.name);
                segments.add(catalogActivity.getString(R.string.sound_theme_catalog_version, catalogItem.version));
                segments.add(catalogActivity.getStatusText(catalogItem));
                if (!TextUtils.isEmpty(catalogItem.author)) {
                    segments.add(catalogActivity.getString(R.string.sound_theme_catalog_author, catalogItem.author));
                }
                if (!TextUtils.isEmpty(catalogItem.description)) {
                    segments.add(catalogItem.description);
                }
                View row2 = viewHolder2.itemView;
                row2.setContentDescription(TextUtils.join(", ", segments));
                row2.setTag(R.id.tag_translation_skip_description, Boolean.TRUE);
                row2.setOnClickListener(new SoundThemeCatalogClickListener(this, catalogItem, 0));
                viewHolder2.actionButton.setOnClickListener(new SoundThemeCatalogClickListener(this, catalogItem, 1));
                // The old custom action is removed before a new one is added, so a recycled row
                // does not keep the label or target of the item it showed before.
                if (viewHolder2.actionId != 0) {
                    ViewCompat.removeAccessibilityAction(row2, viewHolder2.actionId);
                }
                // The action ID is kept so that the next bind of this holder can remove the
                // action.
                viewHolder2.actionId = ViewCompat.addAccessibilityAction(row2, SoundThemeCatalogActivity.getActionLabel(catalogActivity, catalogItem), new ItemActionListener(this, 9, catalogItem));
                break;
            }
            default: {
                ListItemViewHolder viewHolder3 = (ListItemViewHolder) holder;
                View container = viewHolder3.container;
                View divider = viewHolder3.divider;
                ReplyItem item = ((List<ReplyItem>) this.data).get(i);
                String sender = item.sender;
                // The sender check ignores case, so "Admin" also shows the admin bubble. The admin
                // bubble (container) and the user bubble (divider) are toggled between VISIBLE (0)
                // and GONE (8), so exactly one shows.
                if ("admin".equalsIgnoreCase(sender)) {
                    container.setVisibility(0);
                    divider.setVisibility(8);
                    viewHolder3.subtitleView.setText(item.message);
                    TextView adminTime = viewHolder3.titleView;
                    String createdAt = item.createdAt;
                    // A null timestamp is shown as empty text so that a recycled bubble does not
                    // keep the previous row's time.
                    adminTime.setText(createdAt != null ? createdAt : "");
                } else {
                    container.setVisibility(8);
                    divider.setVisibility(0);
                    viewHolder3.descriptionView.setText(item.message);
                    TextView userTime = viewHolder3.valueView;
                    String createdAt = item.createdAt;
                    userTime.setText(createdAt != null ? createdAt : "");
                }
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (this.type) {
            case 0: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recording_file, parent, false);
                return new RecordingViewHolder(view);
            }
            case 1: {
                // Catalog rows are inflated with the activity's own inflater, while the other
                // kinds use an inflater from the parent's context.
                View view = ((SoundThemeCatalogActivity) this.data).getLayoutInflater().inflate(R.layout.item_sound_theme_catalog, parent, false);
                return new SoundThemeViewHolder(view);
            }
            default: {
                View it = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reply_bubble, parent, false);
                ListItemViewHolder vh = new ListItemViewHolder(it);
                // Each reply row holds both bubbles. The admin views go into container, titleView
                // and subtitleView, and the user views into divider, valueView and
                // descriptionView, to match how binding uses them.
                vh.container = it.findViewById(R.id.layout_bubble_admin);
                TextView senderName = it.findViewById(R.id.text_admin_sender);
                vh.titleView = it.findViewById(R.id.text_admin_time);
                vh.subtitleView = it.findViewById(R.id.text_admin_message);
                vh.divider = it.findViewById(R.id.layout_bubble_user);
                TextView userName = it.findViewById(R.id.text_user_sender);
                vh.valueView = it.findViewById(R.id.text_user_time);
                vh.descriptionView = it.findViewById(R.id.text_user_message);
                return vh;
            }
        }
    }
}
