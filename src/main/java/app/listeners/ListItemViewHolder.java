/*
 * RecyclerView row holder whose view fields start null; the code that creates it must assign
 * container, the text views and divider before they are read.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

public final class ListItemViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public View container;
    public TextView titleView;
    public TextView descriptionView;
    public TextView subtitleView;
    public TextView valueView;
    public View divider;

    public ListItemViewHolder(View view) {
        super(view);
    }
}
