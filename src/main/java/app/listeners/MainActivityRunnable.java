package app.listeners;

import dk.galbemex.gui.MainActivity;

/**
 * kind 0 refreshes listAdapter, 1 refreshes channelList, and any other value refreshes the private
 * message threads.
 */
public final class MainActivityRunnable
implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public MainActivityRunnable(MainActivity mainActivity, int n) {
        this.kind = n;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MainActivity mainActivity = this.activity;
                AccessibilityDelegate accessibilityDelegate = mainActivity.accessibilityDelegate;
                if (accessibilityDelegate != null) {
                    // suppressEvents is set before notifyDataSetChanged and releaseEvents is called
                    // after it. Both steps are skipped when there is no delegate.
                    accessibilityDelegate.suppressEvents = true;
                }
                mainActivity.listAdapter.notifyDataSetChanged();
                AccessibilityDelegate accessibilityDelegate2 = mainActivity.accessibilityDelegate;
                if (accessibilityDelegate2 == null) return;
                accessibilityDelegate2.releaseEvents();
                return;
            }
            case 1: {
                MainActivity mainActivity = this.activity;
                // Cleared first, so a later refresh can be scheduled even when this one is put
                // off.
                mainActivity.refreshScheduled = false;
                // While page 0 is not shown, the refresh is only noted in pendingChannels.
                if (!mainActivity.isPageShown(0)) {
                    mainActivity.pendingChannels = true;
                    return;
                }
                if (mainActivity.channelList == null) return;
                AccessibilityDelegate accessibilityDelegate = mainActivity.accessibilityDelegate;
                if (accessibilityDelegate != null) {
                    accessibilityDelegate.suppressEvents = true;
                }
                mainActivity.channelList.notifyDataSetChanged();
                AccessibilityDelegate accessibilityDelegate3 = mainActivity.accessibilityDelegate;
                if (accessibilityDelegate3 == null) return;
                accessibilityDelegate3.releaseEvents();
                return;
            }
            default:
                this.activity.privateMessageAdapter.refresh();
        }
    }
}
