package app.listeners;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import testing.mrido1.gui.R;

/**
 * A row of item_recording_file. The ids of the share and delete screen-reader actions that the
 * last binding added are kept, so a reused row drops them (0: none).
 */
public final class RecordingViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameView;
    public final TextView detailsView;
    public int shareActionId;
    public int deleteActionId;

    public RecordingViewHolder(View view) {
        super(view);
        nameView = view.findViewById(R.id.recording_file_name);
        detailsView = view.findViewById(R.id.recording_file_details);
    }
}
