package app.util;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/** Finds a view of a binding below its root (see ViewBindings). */
public final class ViewFinder {
    private ViewFinder() {
    }

    public static <T extends View> T findChildViewById(View rootView, int id) {
        return ViewBindings.findChildViewById(rootView, id);
    }
}
