package dk.galbemex.data;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;

import dk.galbemex.RemoteFile;

import testing.mrido1.gui.R;
import app.listeners.ViewTranslator;

/**
 * Contains the long click event for both FileTransferAdapter and MessageAdapter
 * Decides which listener to use by a switch
 * 0 = remote file in FileTransferAdapter
 * ALL OTHER = message actions in MessageAdapter
 */
public final class ItemLongClickListener implements View.OnLongClickListener {

    public final int kind;
    public final BaseAdapter adapter;
    public final Object item;

    public ItemLongClickListener(BaseAdapter ba, Object item, int kind) {
        this.kind = kind;
        adapter = ba;
        this.item = item;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (kind) {
            case 0:
                FileTransferAdapter fba = (FileTransferAdapter) adapter;
                RemoteFile file = (RemoteFile) item;

                fba.onFileLongClick(file);
                break;

            default:
                // Any non-zero kind treats the adapter as a MessageAdapter and the item as a
                // ChunkedTextMessage.
                MessageAdapter ma = (MessageAdapter) adapter;
                ChunkedTextMessage msg = (ChunkedTextMessage) item;

                // Create a PopupMenu
                PopupMenu popupMenu = new PopupMenu(v.getContext(), v);

                // 1. DYNAMICALLY ADD URL OPTIONS
                // Extract URLs from message text using Regex
                String text = msg.szMessage;
                java.util.List<String> urls = new java.util.ArrayList<>();
                if (text != null) {
                    // Every WEB_URL match is collected in text order, so a repeated link appears
                    // more than once. Null text adds no link items.
                    java.util.regex.Matcher m = android.util.Patterns.WEB_URL.matcher(text);
                    while (m.find()) {
                        urls.add(m.group());
                    }
                }

                // Add each found URL as a menu item
                for (String url : urls) {
                    // All link items share group 0, id 0 and order 0, so they differ only by their
                    // title.
                    popupMenu.getMenu().add(0, 0, 0, url);
                }

                // 2. ADD STANDARD ACTIONS
                android.view.MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.message_actions, popupMenu.getMenu());

                // 3. LISTENER
                popupMenu.setOnMenuItemClickListener(new MessageMenuListener(ma, v, msg));

                // 4. REGISTER FOR TRANSLATION
                ViewTranslator.registerMenu(v.getContext(), popupMenu.getMenu());

                popupMenu.show();
                break;
        }

        // always return true because the long click is always consumed
        return true;
    }

}
