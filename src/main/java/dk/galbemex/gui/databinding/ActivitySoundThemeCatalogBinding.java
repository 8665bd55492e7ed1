/*
 * Binds the sound theme catalog layout: the inflated tree, whose root must be a LinearLayout, is
 * searched for an empty-state text view, a progress bar and a recycler view, which become public
 * final fields. Both inflate overloads end in bind. bind either returns an instance with all three
 * set or throws, so no field of a returned binding is null.
 */
package dk.galbemex.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.galbemex.gui.R;

public final class ActivitySoundThemeCatalogBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final TextView soundThemeCatalogEmptyView;

    public final ProgressBar soundThemeCatalogProgress;

    public final RecyclerView soundThemeCatalogRecyclerView;

    private ActivitySoundThemeCatalogBinding(LinearLayout rootView, TextView soundThemeCatalogEmptyView,
            ProgressBar soundThemeCatalogProgress, RecyclerView soundThemeCatalogRecyclerView) {
        this.rootView = rootView;
        this.soundThemeCatalogEmptyView = soundThemeCatalogEmptyView;
        this.soundThemeCatalogProgress = soundThemeCatalogProgress;
        this.soundThemeCatalogRecyclerView = soundThemeCatalogRecyclerView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Shorthand for inflating with no parent and no attachment, so no parent supplies the root's
     * layout parameters.
     */
    public static ActivitySoundThemeCatalogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivitySoundThemeCatalogBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                           boolean attachToParent) {
        // attachToRoot stays false so the parent only shapes layout parameters; attaching is done
        // by addView below, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_sound_theme_catalog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivitySoundThemeCatalogBinding bind(View rootView) {
        int id;
        // id is set before each lookup, so a null result drops out of this block with id naming
        // the first missing view; a layout lacking only the progress bar reports
        // sound_theme_catalog_progress.
        missingId: {
            id = R.id.sound_theme_catalog_empty_view;
            TextView soundThemeCatalogEmptyView = ViewBindings.findChildViewById(rootView, id);
            if (soundThemeCatalogEmptyView != null) {
                id = R.id.sound_theme_catalog_progress;
                ProgressBar soundThemeCatalogProgress = ViewBindings.findChildViewById(rootView, id);
                if (soundThemeCatalogProgress != null) {
                    id = R.id.sound_theme_catalog_recycler_view;
                    RecyclerView soundThemeCatalogRecyclerView = ViewBindings.findChildViewById(rootView, id);
                    if (soundThemeCatalogRecyclerView != null) {
                        return new ActivitySoundThemeCatalogBinding((LinearLayout) rootView,
                                soundThemeCatalogEmptyView, soundThemeCatalogProgress, soundThemeCatalogRecyclerView);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
