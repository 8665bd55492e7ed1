/*
 * One Comparator whose ordering is chosen by mode: 0 sorts views by descending z, 1 by natural
 * order, 2 sorts ClickListener tasks, 3 views by top, 4 IndexedItem by index, and any other mode
 * RankedEntry by rank. Callers must pass elements of the type their mode casts to, or compare
 * throws ClassCastException.
 */
package app.layout.behavior;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import compat.ViewElevation;

import items.IndexedItem;

import java.util.Comparator;

import ranking.RankedEntry;

import recycler.ClickListener;

public final class SortOrderComparator implements Comparator {
    public final int mode;

    public SortOrderComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object first, Object second) {
        final int mode = this.mode;
        int result = 1;
        switch (mode) {
            case 0: {
                // Higher z comes first.
                final View view = (View) first;
                final View view2 = (View) second;
                final float z1 = ViewElevation.getZ(view);
                final float z2 = ViewElevation.getZ(view2);
                // Equal z, or NaN on either side, gives 0 because neither the greater nor the less
                // test holds.
                if (z1 > z2) {
                    result = -1;
                } else if (!(z1 < z2)) {
                    result = 0;
                }
                return result;
            }
            case 1: {
                return ((Comparable) first).compareTo((Comparable) second);
            }
            case 2: {
                final ClickListener task = (ClickListener) first;
                final ClickListener other = (ClickListener) second;
                final RecyclerView recyclerView = task.recyclerView;
                final boolean missing = recyclerView == null;
                final boolean otherMissing = other.recyclerView == null;
                // Tasks that have a recyclerView sort before those without one.
                if (missing != otherMissing) {
                    if (recyclerView != null) {
                        return -1;
                    }
                    return result;
                } else {
                    final boolean urgent = task.urgent;
                    if (urgent == other.urgent) {
                        // With equal urgency, higher weight comes first: task weight 5 and other
                        // weight 3 give 3 - 5 = -2, so the task sorts first; ties fall to smaller
                        // distance first.
                        result = other.weight - task.weight;
                        if (result != 0) {
                            return result;
                        }
                        return task.distance - other.distance;
                    } else {
                        // Urgent tasks sort before non-urgent ones.
                        if (urgent) {
                            return -1;
                        }
                        return result;
                    }
                }
            }
            case 3: {
                // Ascending top, so views higher on screen come first.
                return ((View) first).getTop() - ((View) second).getTop();
            }
            case 4: {
                final IndexedItem item = (IndexedItem) first;
                final IndexedItem otherItem = (IndexedItem) second;
                // Ascending index; mode 5 and up do the same with rank.
                return item.index - otherItem.index;
            }
            default: {
                final RankedEntry entry = (RankedEntry) first;
                final RankedEntry otherEntry = (RankedEntry) second;
                return entry.rank - otherEntry.rank;
            }
        }
    }
}
