/*
 * Toggles the end icon of the delegate's endLayout around an animation: type 0 shows the icon as
 * the animation starts and type 1 hides it once the animation ends, so the icon stays visible for
 * the whole show or hide animation.
 */
package app.tasks2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimationStateListener extends AnimatorListenerAdapter {
    public final int type;
    public final ClearTextDelegate delegate;

    public AnimationStateListener(ClearTextDelegate delegate, int type) {
        this.type = type;
        this.delegate = delegate;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        switch (this.type) {
            case 1:
                this.delegate.endLayout.setEndIconVisible(false);
                return;
            default:
                // Other types fall back to the adapter's empty default.
                super.onAnimationEnd(animator);
                return;
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (this.type) {
            case 0:
                this.delegate.endLayout.setEndIconVisible(true);
                return;
            default:
                super.onAnimationStart(animator);
                return;
        }
    }
}
