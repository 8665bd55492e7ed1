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

import insets.InsetsListener;
import insets.InsetsSnapshot;

import transition.TransitionCallback;
import transition.TransitionNode;
import transition.TransitionObserver;

import tasks.Visitor;

/**
 * One object serves several callback interfaces. type picks the behaviour, and each method reads
 * its own range of type values.
 */
public final class CollectionFactory implements Callback, com.google.gson.internal.p_2, Visitor, TransitionCallback, InsetsListener {
    public final int type;

    public CollectionFactory(int type) {
        this.type = type;
    }

    @Override
    public void notifyListener(TransitionObserver observer, TransitionNode transition, boolean reverse) {
        // Types 11 to 14 map to start, end, cancel and pause. Any other type sends resume.
        switch (this.type) {
            case 11:
                observer.onTransitionStart(transition);
                return;
            case 12:
                observer.onTransitionEnd(transition);
                return;
            case 13:
                observer.onTransitionCancel(transition);
                return;
            case 14:
                observer.onTransitionPause();
                return;
            default:
                observer.onTransitionResume();
                return;
        }
    }

    @Override
    public Object b() {
        // Types 1 to 8 each return a new empty collection of a fixed kind. Any other type builds
        // o(true).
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
                return new com.google.gson.internal.o(true);
        }
    }

    @Override
    public void onFailure(Exception exception) {
        TranslationModelStorageManager.forwardPruneInactiveError(exception);
    }

    @Override
    public InsetsSnapshot onApplyInsets(View view, InsetsSnapshot insets) {
        ConcurrentHashMap fragmentCache = PreferencesActivity.fragmentCache;
        // Top padding is forced to 0, the bottom padding takes the bottom inset, and left and
        // right are kept. The insets are returned as received.
        int bottom = insets.impl.getInsets(2).bottom;
        view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), bottom);
        return insets;
    }
}
