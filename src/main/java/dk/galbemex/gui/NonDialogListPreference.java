package dk.galbemex.gui;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * Clicking this preference opens nothing, so its value changes only from code, e.g. through
 * setValue.
 */
public class NonDialogListPreference extends ListPreference {

    public NonDialogListPreference(Context context) {
        super(context);
    }

    public NonDialogListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonDialogListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // This method overrides the default behavior that opens the AlertDialog
    @Override
    public final void onClick() {
        // We do nothing here to prevent the dialog from opening.
    }
}
