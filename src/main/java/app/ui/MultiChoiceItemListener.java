/*
 * Handles taps in a multi-choice alert list. It copies the list view's checked state for the
 * tapped row into AlertParams and reports that state to the multi-choice listener.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertController$RecycleListView;

public final class MultiChoiceItemListener implements AdapterView.OnItemClickListener {
    public final AlertParams params;
    public final Profile holder;
    public final AlertController$RecycleListView listView;

    public MultiChoiceItemListener(AlertParams params, AlertController$RecycleListView listView, Profile holder) {
        this.params = params;
        this.listView = listView;
        this.holder = holder;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean[] checkedItems = params.checkedItems;
        // The checked array is optional, but when present it needs an entry for every row, or a
        // tap past its length throws.
        if (checkedItems != null) {
            checkedItems[position] = listView.isItemChecked(position);
        }
        params.multiChoiceListener.onClick(holder.dialog, position, listView.isItemChecked(position));
    }
}
