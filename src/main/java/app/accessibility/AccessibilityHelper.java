package app.accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

/** What the screens tell the screen reader about their views, through androidx ViewCompat. */
public final class AccessibilityHelper {
    private AccessibilityHelper() {
    }

    /** The title announced when the pane (a screen or a sheet) appears. */
    public static void setPaneTitle(View view, CharSequence title) {
        ViewCompat.setAccessibilityPaneTitle(view, title);
    }

    public static void setStateDescription(View view, CharSequence state) {
        ViewCompat.setStateDescription(view, state);
    }

    public static void setHeading(View view, boolean heading) {
        ViewCompat.setAccessibilityHeading(view, heading);
    }

    /** Moves the screen reader's focus to the view. */
    public static void focusView(View view) {
        view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
    }

    /** Null restores the view's own behaviour. */
    public static void setDelegate(View view, AccessibilityDelegateCompat delegate) {
        ViewCompat.setAccessibilityDelegate(view, delegate);
    }

    /** Adds a custom action with this label to the view's screen-reader actions. */
    public static void addAction(View view, CharSequence label, AccessibilityViewCommand command) {
        ViewCompat.addAccessibilityAction(view, label, command);
    }
}
