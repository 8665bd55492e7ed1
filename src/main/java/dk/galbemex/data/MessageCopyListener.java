/*
 * Copies the text of one chat message to the clipboard when its view is clicked, using
 * MessageAdapter's static copy helper.
 */
package dk.galbemex.data;

import android.view.View;

public final class MessageCopyListener implements View.OnClickListener {
    public final ChunkedTextMessage item;

    public MessageCopyListener(MessageAdapter adapter, ChunkedTextMessage item) {
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        MessageAdapter.copyToClipboard(v.getContext(), item.szMessage);
    }
}
