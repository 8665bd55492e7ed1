/*
 * Runs one piece of work picked by kind, and uses code as an HTTP or server status, a progress
 * value or a list position, depending on the case. The error kinds forward a formatted message to
 * the callback held in target. Kind 1 sets a progress bar. Kind 7 brings a server list row into
 * view and passes it on once its view exists. Kinds not listed do nothing.
 */
package dk.galbemex.data;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.FeedbackCallback;
import app.listeners.ServerListRef;
import app.listeners.TicketCallback;
import app.tasks2.TaskRunnable;

import dk.galbemex.gui.ServerListActivity;


public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int code;

    public DispatchRunnable(int code, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.code = code;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                UpdateCheckListener listener = (UpdateCheckListener) target;
                // Only this case checks for a null target; the callback gets false, no info and
                // text such as "HTTP 404".
                if (listener != null) listener.onUpdateCheckResult(false, null, "HTTP " + code);
                break;
            case 1:
                ((ProgressBar) target).setProgress(code);
                break;
            case 2:
                ((TicketCallback) target).onError("Server error " + code);
                break;
            case 3:
                ((FeedbackCallback) target).onError("Server error " + code);
                break;
            case 4:
                ((FeedbackManager.RepliesCallback) target).onError("HTTP " + code);
                break;
            case 5:
                ((FeedbackManager.FeedbacksCallback) target).onError("HTTP " + code);
                break;
            case 7:
                    ServerListActivity activity = (ServerListActivity) target;
                    RecyclerView.LayoutManager lm = activity.serverListView.getLayoutManager();
                    if (lm instanceof LinearLayoutManager) {
                        int first = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
                        int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
                        // Scrolls only when the position lies outside the visible range, e.g. code
                        // 12 while rows 3 to 9 are visible.
                        if (code < first || code > last) activity.serverListView.scrollToPosition(code);
                    }

                    // The holder can still be null right after scrolling, because the row is laid
                    // out later, and that case is handled in the else branch.
                    RecyclerView.ViewHolder holder = activity.serverListView.findViewHolderForAdapterPosition(code);
                    if (holder != null && holder.itemView != null) {
                        // Waits 100 ms before the work on the row's view runs, so it runs after
                        // the current frame.
                        holder.itemView.postDelayed(new TaskRunnable(24, holder), 100L);
                    } else {
                        // Register a listener so the row is handled once it gets attached
                        RecyclerView list = activity.serverListView;
                        list.addOnChildAttachStateChangeListener(new ServerListRef(activity, code));
                    }
                    break;
        }
    }
}
