package app.listeners;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.tasks2.TaskRunnable;

import dk.galbemex.gui.ServerListActivity;

/**
 * Pairs a ServerListActivity with a row index: once that row is attached to the list, the screen
 * reader's focus moves to it (TaskRunnable 24) and the listener removes itself.
 */
public final class ServerListRef implements RecyclerView.OnChildAttachStateChangeListener {
    public final ServerListActivity activity;
    public final int index;

    public ServerListRef(ServerListActivity serverListActivity, int n) {
        this.activity = serverListActivity;
        this.index = n;
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        RecyclerView.ViewHolder holder = activity.serverListView.getChildViewHolder(view);
        if (holder.getAdapterPosition() == index) {
            activity.serverListView.removeOnChildAttachStateChangeListener(this);
            view.postDelayed(new TaskRunnable(24, holder), 100L);
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
    }
}
