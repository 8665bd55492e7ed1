/*
 * Marks a preference category's row as an accessibility heading. Each time the framework binds the
 * row's view, the row and its android.R.id.title child, when present, are flagged as headings and
 * given a HeadingAccessibilityDelegate built with 5.
 */
package dk.galbemex.gui;

import tasks.HeadingAccessibilityDelegate;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Custom PreferenceCategory that exposes itself as an accessibility heading.
 */
public class HeadingPreferenceCategory extends PreferenceCategory {

    public HeadingPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr,
                                     int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public HeadingPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HeadingPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadingPreferenceCategory(Context context) {
        super(context);
    }

    @Override
    public final void onBindView(View view) {
        super.onBindView(view);
        // This runs after super.onBindView and repeats on every bind, so a view bound again gets
        // the flags set again.
        ViewCompat.setAccessibilityHeading(view, true);
        ViewCompat.setAccessibilityDelegate(view, new HeadingAccessibilityDelegate(5));
        View titleView = view.findViewById(android.R.id.title);
        // The title lookup is null for layouts without that id, and then only the row itself is
        // marked.
        if (titleView != null) {
            ViewCompat.setAccessibilityHeading(titleView, true);
            ViewCompat.setAccessibilityDelegate(titleView, new HeadingAccessibilityDelegate(5));
        }
    }
}
