package app.listeners;

import android.view.KeyEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import dk.galbemex.gui.FeedbackActivity;
import dk.galbemex.gui.UserAccountEditorActivity;

/**
 * Tab listener that runs one of several bodies, chosen by {@code kind}.
 */
public final class ActionListener
        implements z3.d_2 {

    /** Selects which body this instance runs. */
    public final int kind;
    /**
     * Must be a FeedbackActivity for kind 0, a UserAccountEditorActivity for kind 1 and a
     * ViewPager for any other kind.
     */
    public final KeyEvent.Callback target;

    public ActionListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void b(z3.g tab) {
        switch (kind) {
            case 0: onFeedbackTabSelected((FeedbackActivity) target, tab); break;
            case 1: onAccountTabSelected((UserAccountEditorActivity) target, tab); break;
            default: onPagerTabSelected((ViewPager) target, tab); break;
        }
    }

    @Override
    public final void a(z3.g tab) {
        // Only kind 0 reacts here; every other kind ignores the call.
        switch (kind) {
            case 0: onFeedbackTabReselected((FeedbackActivity) target, tab); break;
        }
        // other listeners: no-op
    }

    private static void onFeedbackTabSelected(FeedbackActivity activity, z3.g tab) {
        // tab.d of 0 shows the submit pane; any other value shows history and reloads it each
        // time.
        if (tab.d == 0) {
            // Submit tab
            activity.submitTab.setVisibility(View.VISIBLE);
            activity.historyTab.setVisibility(View.GONE);
        } else {
            // History tab
            activity.submitTab.setVisibility(View.GONE);
            activity.historyTab.setVisibility(View.VISIBLE);
            activity.loadHistory();
        }
    }

    private static void onFeedbackTabReselected(FeedbackActivity activity, z3.g tab) {
        // Only tab.d of 1 reloads; reselecting the submit tab does nothing.
        if (tab.d == 1) {
            // Refresh history
            activity.loadHistory();
        }
    }

    private static void onAccountTabSelected(UserAccountEditorActivity activity, z3.g tab) {
        Integer tag = tab.a;
        // A tab whose tag is null is ignored.
        if (tag != null) {
            UserAccountEditorActivity.showTabContentFromListener(activity, tag);
        }
    }

    private static void onPagerTabSelected(ViewPager pager, z3.g tab) {
        pager.setCurrentItem(tab.d);
    }
}
