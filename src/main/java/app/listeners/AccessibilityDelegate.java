/*
 * Filters and watches accessibility events for an activity's views. Views passed to registerView
 * are stored by id and get this delegate. When one of them is the focused root, event requests
 * from the other registered groups are refused, while unregistered groups pass. Both send paths
 * record whether a Button holds accessibility focus and drop events while suppressEvents is set.
 * When posting their TaskRunnable to the decor view fails, cancelPendingEvents interrupts feedback
 * at once and releaseEvents clears the mute at once.
 */
package app.listeners;

import app.tasks2.TaskRunnable;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;

import app.ui.BaseActivity;

import androidx.core.view.AccessibilityDelegateCompat;
import app.accessibility.AccessibilityHelper;

public final class AccessibilityDelegate extends AccessibilityDelegateCompat {
    public final BaseActivity activity;
    public final AccessibilityManager accessibilityManager;
    public View focusedRootView;
    /**
     * Id whose view registerView records as focusedRootView; it starts at 0, so a view registered
     * under id 0 becomes the focused root.
     */
    public int focusedViewId;
    /**
     * Volatile so writes from the event callbacks are seen by reads on other threads without
     * locking.
     */
    public volatile boolean buttonFocused;
    public volatile boolean suppressEvents;
    public final SparseArray viewsById;

    public AccessibilityDelegate(BaseActivity baseActivity) {
        this.activity = baseActivity;
        this.accessibilityManager = (AccessibilityManager) baseActivity.getSystemService("accessibility");
        this.viewsById = new SparseArray();
        this.focusedRootView = null;
        this.focusedViewId = 0;
        this.buttonFocused = false;
        this.suppressEvents = false;
    }

    @Override
    public final boolean onRequestSendAccessibilityEvent(ViewGroup viewGroup, View view, AccessibilityEvent accessibilityEvent) {
        boolean allowed;
        // indexOfValue is a linear search that compares by identity. Example: with views under ids
        // 1 and 2 and the id 1 view as focused root, a request from the id 2 view is refused,
        // while one from an unregistered group is allowed.
        if (this.viewsById.indexOfValue(viewGroup) < 0 || viewGroup == this.focusedRootView) {
            allowed = true;
        } else {
            allowed = false;
        }
        return allowed && super.onRequestSendAccessibilityEvent(viewGroup, view, accessibilityEvent);
    }

    @Override
    public final void sendAccessibilityEvent(View view, int eventType) {
        // 0x8000: accessibility focus gained, 0x10000: accessibility focus cleared.
        if (view instanceof Button) {
            if (eventType != 0x8000) {
                if (eventType == 0x10000) {
                    this.buttonFocused = false;
                }
            } else {
                this.buttonFocused = true;
            }
        }
        // The focus flag above is updated even while muted, so it is current when events resume.
        if (!this.suppressEvents) {
            super.sendAccessibilityEvent(view, eventType);
        }
    }

    @Override
    public final void sendAccessibilityEventUnchecked(View view, AccessibilityEvent accessibilityEvent) {
        // Same tracking as sendAccessibilityEvent, with the type read from the ready-made event.
        if (view instanceof Button) {
            int eventType = accessibilityEvent.getEventType();
            if (eventType != 0x8000) {
                if (eventType == 0x10000) {
                    this.buttonFocused = false;
                }
            } else {
                this.buttonFocused = true;
            }
        }
        if (!this.suppressEvents) {
            super.sendAccessibilityEventUnchecked(view, accessibilityEvent);
        }
    }

    public final void registerView(View view, int id) {
        // Registering a second view under the same id replaces the first in the map.
        this.viewsById.put(id, view);
        if (id == this.focusedViewId) {
            this.focusedRootView = view;
        }
        AccessibilityHelper.setDelegate(view, this);
    }

    public final void cancelPendingEvents() {
        AccessibilityManager accessibilityManager = this.accessibilityManager;
        // Does nothing when the service is off; if the post fails, interrupt runs immediately on
        // the calling thread.
        if (accessibilityManager.isEnabled() && !this.activity.getWindow().getDecorView().post(new TaskRunnable(21, accessibilityManager))) {
            accessibilityManager.interrupt();
        }
    }

    public final void releaseEvents() {
        // If the post is refused, events are unmuted at once.
        if (!this.activity.getWindow().getDecorView().post(new TaskRunnable(20, this))) {
            this.suppressEvents = false;
        }
    }
}
