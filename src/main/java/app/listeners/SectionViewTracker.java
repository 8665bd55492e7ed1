package app.listeners;

import android.util.SparseArray;
import android.view.View;

/**
 * The main screen's tabs: the selected page and the root view each page's fragment made.
 */
public final class SectionViewTracker {
    public int currentPosition;
    public View currentView;
    public final SparseArray<View> views = new SparseArray<>();
}
