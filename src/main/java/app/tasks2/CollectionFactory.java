/*
 * Acts as a shared callback object whose int type selects behaviour only in construct. As a Gson
 * ObjectConstructor it returns a fresh empty collection or map of the kind the type picks. As a
 * Play services failure listener it passes the exception to TranslationModelStorageManager. As a
 * window insets listener it pads the view's bottom by the inset. The failure and insets callbacks
 * ignore type, so any instance can serve them.
 */
package app.tasks2;

import android.view.View;

import dk.galbemex.gui.PreferencesActivity;
import dk.galbemex.utils.TranslationModelStorageManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.tasks.OnFailureListener;

public final class CollectionFactory implements OnFailureListener, com.google.gson.internal.ObjectConstructor, OnApplyWindowInsetsListener {
    public final int type;

    public CollectionFactory(int type) {
        this.type = type;
    }

    @Override
    public Object construct() {
        // Types 1 to 8 each return a new empty collection of a fixed kind. Any other type builds
        // LinkedTreeMap(true).
        switch (this.type) {
            case 1:
                return new LinkedHashMap<>();
            case 2:
                return new TreeMap<>();
            case 3:
                return new ConcurrentHashMap<>();
            case 4:
                return new ConcurrentSkipListMap<>();
            case 5:
                return new ArrayList<>();
            case 6:
                return new LinkedHashSet<>();
            case 7:
                return new TreeSet<>();
            case 8:
                return new ArrayDeque<>();
            default:
                // The argument true is handed to LinkedTreeMap's constructor unchanged; every type
                // outside 1 to 8, including 0, lands here.
                return new com.google.gson.internal.LinkedTreeMap(true);
        }
    }

    @Override
    public void onFailure(Exception exception) {
        TranslationModelStorageManager.runLogPruneListFailure(exception);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        ConcurrentHashMap fragmentCache = PreferencesActivity.fragmentCache;
        int bottom = insets.getInsets(2).bottom;
        // The top padding is set to 0 and the bottom padding is replaced rather than added to, so
        // repeated inset passes give the same result. For example, a bottom inset of 48 for type 2
        // always yields bottom padding 48. Left and right padding keep their values, and the
        // insets are returned unchanged.
        view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), bottom);
        return insets;
    }
}
