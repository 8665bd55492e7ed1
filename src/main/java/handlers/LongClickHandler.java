package handlers;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;

import dk.galbemex.gui.SoundThemeManagerActivity;

/**
 * Screen-reader view of an event row of the theme editor (kind 3): the row has no long-press
 * action, so none is offered; its own actions are change, play and clear.
 */
public final class LongClickHandler extends AccessibilityDelegateCompat {
    public final SoundThemeManagerActivity activity;
    public final int kind;
    public final String event;

    public LongClickHandler(SoundThemeManagerActivity activity, int kind, String event) {
        this.activity = activity;
        this.kind = kind;
        this.event = event;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setLongClickable(false);
        info.removeAction(AccessibilityActionCompat.ACTION_LONG_CLICK);
    }
}
