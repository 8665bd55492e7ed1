/*
 * Content frame for a dialog-style panel. It offers each key event to its owning AudioModeOption
 * before normal dispatch, and it closes panel 0 when a touch starts outside its bounds.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.ContentFrameLayout;

public final class DialogDecorView extends ContentFrameLayout {
    public final AudioModeOption owner;

    public DialogDecorView(AudioModeOption activity, app.view.ThemedContext context) {
        super(context, null);
        this.owner = activity;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        return owner.handleKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == 0) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // A touch-down counts as outside only when it lands more than 5 pixels past an edge.
            // On a view 200 wide, x = 206 closes the panel and consumes the event, while x = 204
            // goes to normal interception.
            if (x < -5 || y < -5 || x > getWidth() + 5 || y > getHeight() + 5) {
                AudioModeOption activity = owner;
                activity.closePanel(activity.getPanelState(0), true);
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public final void setBackgroundResource(int resid) {
        setBackgroundDrawable(app.res.DrawableResources.get(getContext(), resid));
    }
}
