/*
 * Lays out a CoordinatorLayout child through an overridable hook, then has an OffsetHelper record
 * where layout placed the child and move the view to a zero offset from there.
 */
package app.layout.offset;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.WeakHashMap;

import app.layout.behavior.CoordinatorBehavior;

import compat.AccessibilityHelper;

public abstract class OffsetBehavior extends CoordinatorBehavior {
    /**
     * Created on the first layout pass and reused on every later pass.
     */
    public OffsetHelper offsetHelper;

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        layoutChild(parent, child, layoutDirection);

        if (offsetHelper == null)
            offsetHelper = new OffsetHelper(child);

        // Read after layoutChild so the stored top and left are the ones this pass produced.
        OffsetHelper offsetHelper = this.offsetHelper;
        offsetHelper.layoutTop =
                ((View) offsetHelper.view).getTop();
        offsetHelper.layoutLeft =
                ((View) offsetHelper.view).getLeft();

        // Each axis shifts by 0 minus the current offset from the recorded position, so a top of
        // 100 against a recorded 100 shifts by 0.
        offsetHelper = this.offsetHelper;
        WeakHashMap tags = AccessibilityHelper.tags;
        ((View) offsetHelper.view).offsetTopAndBottom(
                (0) - (((View) offsetHelper.view).getTop() - offsetHelper.layoutTop));
        ((View) offsetHelper.view).offsetLeftAndRight(
                (0) - (((View) offsetHelper.view).getLeft() - offsetHelper.layoutLeft));

        return true;
    }

    public void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        parent.q(child, layoutDirection);
    }
}
