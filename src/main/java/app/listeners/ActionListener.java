package app.listeners;

import android.view.KeyEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import dk.galbemex.gui.FeedbackActivity;
import dk.galbemex.gui.UserAccountEditorActivity;

/**
 * Tab listener that runs one of several bodies, chosen by {@code kind}.
 */
public final class ActionListener
        implements TabLayout.OnTabSelectedListener {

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
    public final void onTabSelected(TabLayout.Tab tab) {
        switch (kind) {
            case 0: onFeedbackTabSelected((FeedbackActivity) target, tab); break;
            case 1: onAccountTabSelected((UserAccountEditorActivity) target, tab); break;
            default: onPagerTabSelected((ViewPager) target, tab); break;
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
        // Only kind 0 reacts here; every other kind ignores the call.
        switch (kind) {
            case 0: onFeedbackTabReselected((FeedbackActivity) target, tab); break;
        }
        // other listeners: no-op
    }

    private static void onFeedbackTabSelected(FeedbackActivity activity, TabLayout.Tab tab) {
        // tab position 0 shows the submit pane; any other value shows history and reloads it each
        // time.
        if (tab.getPosition() == 0) {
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

    private static void onFeedbackTabReselected(FeedbackActivity activity, TabLayout.Tab tab) {
        // Only tab position 1 reloads; reselecting the submit tab does nothing.
        if (tab.getPosition() == 1) {
            // Refresh history
            activity.loadHistory();
        }
    }

    private static void onAccountTabSelected(UserAccountEditorActivity activity, TabLayout.Tab tab) {
        Integer tag = (Integer) tab.getTag();
        // A tab whose tag is null is ignored.
        if (tag != null) {
            activity.showTabContent(tag);
        }
    }

    private static void onPagerTabSelected(ViewPager pager, TabLayout.Tab tab) {
        pager.setCurrentItem(tab.getPosition());
    }
}
