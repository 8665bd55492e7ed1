/*
 * Holds the row views of one feedback ticket. The fields start null;
 * FeedbackVoiceAdapter.onCreateViewHolder fills them with findViewById, and onBindViewHolder sets
 * them for each ticket.
 */
package app.listeners;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class FeedbackTicketHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public TextView ticketId;
    public TextView statusLabel;
    public TextView typeLabel;
    public TextView subjectLabel;
    public TextView messageLabel;
    public TextView dateLabel;
    public LinearLayout replyContainer;
    public TextView replyContent;
    public FeedbackTicketHolder(View view) {
        super(view);
    }
}
