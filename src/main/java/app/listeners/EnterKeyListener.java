/*
 * Key listener that runs the given TextMessageTask when Enter or numpad Enter goes down, and
 * consumes only those keys.
 */
package app.listeners;

import android.view.KeyEvent;
import android.view.View;

import dk.galbemex.gui.TextMessageActivity;

public final class EnterKeyListener implements View.OnKeyListener {
    public final TextMessageTask callback;

    public EnterKeyListener(TextMessageTask textMessageTask) {
        this.callback = textMessageTask;
    }

    @Override
    public final boolean onKey(View view, int code, KeyEvent keyEvent) {
        // 66 is the Enter key, 160 the numpad Enter key.
        if (keyEvent == null || keyEvent.getAction() != 0 || (code != 66 && code != 160)) {
            return false;
        }
        this.callback.run();
        return true;
    }
}
