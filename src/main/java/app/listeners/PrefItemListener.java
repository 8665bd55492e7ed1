/*
 * Accessibility action with two modes. Mode 0 applies value as the gender through
 * GeneralPreferenceFragment.setGender and refreshes the GeneralPreferenceAdapter target, the same
 * steps PrefClickListener takes on a click. Any other mode passes value to the SideSheetBehavior
 * target's setState.
 */
package app.listeners;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.sidesheet.SideSheetBehavior;

import dk.galbemex.gui.GeneralPreferenceAdapter;
import dk.galbemex.gui.PreferencesActivity;

public final class PrefItemListener implements AccessibilityViewCommand {
    public final int mode;
    public final Object target;
    public final int value;

    /**
     * The first argument becomes value, so the argument order (value, mode, target) differs from
     * the field order.
     */
    public PrefItemListener(int gender, int mode, Object target) {
        this.mode = mode;
        this.target = target;
        this.value = gender;
    }

    @Override
    public final boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        switch (mode) {
            case 0: {
                GeneralPreferenceAdapter adapter = (GeneralPreferenceAdapter) target;
                PreferencesActivity.GeneralPreferenceFragment.setGender(adapter.fragment, value);
                adapter.notifyDataSetChanged();
                break;
            }
            default:
                ((SideSheetBehavior) target).setState(value);
                break;
        }
        // Returns true in every mode, so the action is always reported as handled.
        return true;
    }
}
