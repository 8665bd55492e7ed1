package app.a11y;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.ClientProfile;

import app.ui.UserListAdapter;

import testing.mrido1.gui.R;

/**
 * A client profile row of UserListAdapter (kind 1 on the main screen, 2 on the server list): the
 * screen reader says whether it is the active profile.
 */
public final class ItemAccessibilityDelegate extends AccessibilityDelegateCompat {
    public final UserListAdapter adapter;
    public final int kind;
    public final ClientProfile profile;

    public ItemAccessibilityDelegate(UserListAdapter adapter, int kind, ClientProfile profile) {
        this.adapter = adapter;
        this.kind = kind;
        this.profile = profile;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        boolean active = profile.key.equals(ClientPrefs.getActiveProfileId(host.getContext()));
        info.setStateDescription(host.getContext().getString(active ? R.string.accessibility_selected : R.string.accessibility_not_selected));
    }
}
