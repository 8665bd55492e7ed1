/*
 * Satisfies KeyEventComponent by routing the super dispatch of a key event to the wrapped
 * TeamTalkIntents and returning its result.
 */
package app.ui;

import android.view.KeyEvent;

public final class KeyDispatchDelegate implements app.compat.KeyEventComponent {
    public final TeamTalkIntents delegate;

    public KeyDispatchDelegate(TeamTalkIntents delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean superDispatchKeyEvent(KeyEvent event) {
        return delegate.dispatchKeyEventToSuper(event);
    }
}
