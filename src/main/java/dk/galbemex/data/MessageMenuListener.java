/*
 * Handles the popup menu for one message row: opening a link listed in the menu, copying the
 * sender or the text, deleting the message, or clearing the whole list. Deleting and clearing
 * change the adapter's items list directly and then tell the adapter the whole data set changed.
 */
package dk.galbemex.data;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import testing.mrido1.gui.R;

public final class MessageMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final View anchor;
    public final ChunkedTextMessage message;
    public final MessageAdapter adapter;

    public MessageMenuListener(MessageAdapter adapter, View anchor, ChunkedTextMessage message) {
        this.adapter = adapter;
        this.anchor = anchor;
        this.message = message;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Item id 0 marks a link entry whose title is the URL text itself, so the link is read
        // back from the title.
        if (item.getItemId() == 0) {
            String url = item.getTitle().toString();

            if (!url.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) {
                url = "http://" + url;
            }
            Context context = anchor.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, R.string.text_no_browser,
                        Toast.LENGTH_LONG).show();
            }
            return true;
        } else if (item.getItemId() == R.id.action_copyname) {
            MessageAdapter.copyToClipboard(anchor.getContext(), message.sender);
            return true;
        } else if (item.getItemId() == R.id.action_copymessage) {
            MessageAdapter.copyToClipboard(anchor.getContext(), message.szMessage);
            return true;
        } else if (item.getItemId() == R.id.action_deletemessage) {
            // Removes the first element that matches this message; notifyDataSetChanged then
            // redraws the list.
            adapter.items.remove(message);
            adapter.notifyDataSetChanged();
            return true;
        } else if (item.getItemId() == R.id.action_clear) {
            adapter.items.clear();
            adapter.notifyDataSetChanged();
            return true;
        }
        // Any other id returns false, so the click is reported as not handled.
        return false;
    }
}
