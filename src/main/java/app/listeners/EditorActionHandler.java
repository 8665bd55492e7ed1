/*
 * Handles a text field's keyboard action by running a send step chosen by mode. Mode 0 calls
 * sendMessage on a chat fragment, and any other mode runs a TextMessageTask. The target object is
 * cast according to mode, so the mode and object given to the constructor must match.
 */
package app.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import dk.galbemex.gui.MainActivity;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final Object target;
    public final int mode;

    public EditorActionHandler(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        int mode = this.mode;
        boolean handled = false;
        Object obj = this.target;
        switch (mode) {
            case 0:
                MainActivity.ChatSectionFragment chatSectionFragment = (MainActivity.ChatSectionFragment) obj;
                // Action ids 4 and 0 are EditorInfo send and unspecified. Both key down and key up
                // are consumed, but only a key down or a keyless action sends, so one Enter press
                // sends one message.
                if (i == 4 || i == 0) {
                    if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        chatSectionFragment.sendMessage();
                    }
                    handled = true;
                }
                return handled;
            default:
                TextMessageTask textMessageTask = (TextMessageTask) obj;
                // With no key event, keyCode 0 and action -1 make the key branch below fail, so
                // only the action id decides: 4 (send), 6 (done) or 0 (unspecified). Keys 66 and
                // 160 are the Enter and numpad Enter key codes.
                int keyCode = keyEvent != null ? keyEvent.getKeyCode() : 0;
                int action = keyEvent != null ? keyEvent.getAction() : -1;
                boolean hasEvent = keyEvent != null;
                // Send on the IME send action, on Enter key down, or on done/unspecified actions without a key event
                if (i == 4 || ((hasEvent && (keyCode == 66 || keyCode == 160)) ? action == 0 : ((i == 0 || i == 6) && !hasEvent))) {
                    textMessageTask.run();
                    handled = true;
                }
                return handled;
        }
    }
}
