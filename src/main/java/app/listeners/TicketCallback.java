/*
 * One callback object serves three FeedbackManager result interfaces for a ticket detail screen,
 * and mode tells which request it was built for. In mode 0 the list holds feedback items; the
 * current ticket is found among them and its fields are bound. In other modes the list holds
 * replies, which replace the screen's reply list. Errors are ignored in mode 0, shown in the empty
 * view in mode 1, and shown as a toast otherwise.
 */
package app.listeners;

import android.widget.Toast;

import dk.galbemex.data.FeedbackManager.FeedbackItem;
import dk.galbemex.data.FeedbackManager.FeedbacksCallback;
import dk.galbemex.data.FeedbackManager.RepliesCallback;
import dk.galbemex.data.FeedbackManager.ReplySubmitCallback;
import dk.galbemex.gui.TicketDetailActivity;

import java.util.ArrayList;
import java.util.List;

import testing.mrido1.gui.R;

public final class TicketCallback implements FeedbacksCallback, RepliesCallback, ReplySubmitCallback {
    public final TicketDetailActivity activity;

    public final int mode;

    public TicketCallback(TicketDetailActivity ticketDetailActivity, int mode) {
        this.mode = mode;
        this.activity = ticketDetailActivity;
    }

    private void noOp(String s) {

    }

    @Override
    public final void onSuccess(List list) {
        switch (this.mode) {
            case 0:
                // Unchecked cast, so an element that is not a FeedbackItem throws during
                // iteration. The activity's ticketId must be non-null for equals. Only the first
                // match is bound, and with no match the screen stays as it was.
                for (FeedbackItem feedbackItem : (List<FeedbackItem>) list) {
                    TicketDetailActivity ticketDetailActivity = this.activity;
                    if (ticketDetailActivity.ticketId.equals(feedbackItem.ticketId)) {
                        ticketDetailActivity.subject = feedbackItem.subject;
                        ticketDetailActivity.message = feedbackItem.message;
                        ticketDetailActivity.type = feedbackItem.type;
                        ticketDetailActivity.status = feedbackItem.status;
                        ticketDetailActivity.createdAt = feedbackItem.createdAt;
                        ticketDetailActivity.bindTicket();
                        return;
                    }
                }
                return;
            default:
                TicketDetailActivity ticketDetailActivity2 = this.activity;
                ticketDetailActivity2.loadingView.setVisibility(8);
                int size = list.size();
                ArrayList replies = ticketDetailActivity2.replies;
                // Compared before the list is replaced, since afterwards both sizes are equal.
                // Example: 3 replies shown and 4 loaded gives true, so the view scrolls to index
                // 3, the last one.
                boolean countChanged = size != replies.size();
                replies.clear();
                replies.addAll(list);
                ticketDetailActivity2.adapter.notifyDataSetChanged();
                // An empty result shows the empty view and returns before the scroll, which would
                // otherwise target position -1.
                if (list.isEmpty()) {
                    ticketDetailActivity2.emptyView.setVisibility(0);
                    return;
                }
                ticketDetailActivity2.emptyView.setVisibility(8);
                // A reload with the same number of replies does not scroll, so the user's position
                // is kept.
                if (countChanged) {
                    ticketDetailActivity2.repliesView.scrollToPosition(list.size() - 1);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onError(String str) {
        switch (this.mode) {
            case 0:
                // Errors from the ticket lookup are dropped, since noOp has an empty body.
                noOp(str);
                return;
            case 1:
                TicketDetailActivity ticketDetailActivity = this.activity;
                ticketDetailActivity.loadingView.setVisibility(8);
                // The error text is shown only when no replies are listed; with replies already on
                // screen, they stay and the error is not displayed.
                if (ticketDetailActivity.replies.isEmpty()) {
                    ticketDetailActivity.emptyView.setVisibility(0);
                    ticketDetailActivity.emptyView.setText(str);
                    return;
                }
                return;
            default:
                TicketDetailActivity ticketDetailActivity3 = this.activity;
                // Sending is turned off before the toast. The message is the localized failure
                // text, then a colon, then the error string.
                ticketDetailActivity3.setSending(false);
                Toast.makeText(this.activity, activity.getString(R.string.ticket_reply_failed) + ": " + str, 0).show();
                return;
        }
    }

    @Override
    public final void onSuccess() {
        // Ignores mode: any instance used as a ReplySubmitCallback turns sending off, empties the
        // composer, shows a toast and reloads replies, passing false to loadReplies.
        TicketDetailActivity ticketDetailActivity = this.activity;
        ticketDetailActivity.setSending(false);
        ticketDetailActivity.replyComposer.setText("");
        Toast.makeText(ticketDetailActivity, R.string.ticket_reply_success, 0).show();
        ticketDetailActivity.loadReplies(false);
    }
}
