/*
 * Receives the results of feedback requests for FeedbackActivity. Both a ticket submission and a
 * history load report back here. The two success callbacks are told apart by their parameter type,
 * but both interfaces share onError(String), so callbackType chooses the error body: 0 for a
 * submit and any other value for a load. An instance must be created with the callbackType that
 * matches the request it is passed to. Every body only changes the activity's views and lists.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import dk.galbemex.data.FeedbackManager;
import dk.galbemex.gui.FeedbackActivity;

import java.util.ArrayList;
import java.util.List;

import testing.mrido1.gui.R;

public final class FeedbackCallback
        implements FeedbackManager.SubmitCallback,
                   FeedbackManager.FeedbacksCallback {

    public FeedbackCallback(FeedbackActivity activity, int callbackType) {
        this.activity = activity;
        this.callbackType = callbackType;
    }
    @Override
    public void onSuccess(String ticketId) {
                    // The submit button and spinner are restored first, so the form can be used
                    // again.
                    activity.submitButton.setEnabled(true);
                    activity.submitProgress.setVisibility(View.GONE);

                    // Clear form
                    activity.subjectEdit.setText("");
                    activity.messageEdit.setText("");
                    activity.subjectLayout.setError(null);
                    activity.messageLayout.setError(null);

                    // For ticket id 42 the toast reads the success text followed by " (42)".
                    String message = activity.getString(R.string.feedback_success) + " (" + ticketId + ")";
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();

                    // Switch to history tab and select it
                    com.google.android.material.tabs.TabLayout.Tab historyTab = activity.tabLayout.getTabAt(1);
                    // getTabAt(1) may return null, and then the tab is not switched.
                    if (historyTab != null) historyTab.select();
    }
    @Override
    public void onSuccess(List feedbacks) {
                    // Hides the loading spinner; the list is then filled and either the list or
                    // the empty-history text is shown, depending on whether any entries arrived.
                    activity.historyProgress.setVisibility(View.GONE);

                    // The shared list is cleared and refilled in place before feedbackAdapter.notifyDataSetChanged()
                    // is called.
                    ArrayList items = activity.feedbacks;
                    items.clear();
                    items.addAll(feedbacks);
                    activity.feedbackAdapter.notifyDataSetChanged();

                    // An empty result shows the empty-history text in place of the list.
                    if (feedbacks.isEmpty()) {
                        activity.emptyHistoryText.setVisibility(View.VISIBLE);
                        activity.feedbacksList.setVisibility(View.GONE);
                    } else {
                        activity.emptyHistoryText.setVisibility(View.GONE);
                        activity.feedbacksList.setVisibility(View.VISIBLE);
                    }
    }
    @Override
    public final void onError(String error) {
        switch (callbackType) {
            case 0: onSubmitError(activity, error); return;
            default: onLoadError(activity, error); return;
        }
    }

    private static void onSubmitError(FeedbackActivity activity, String error) {
                    // The button is re-enabled and the spinner hidden, as on success, but the form
                    // text is kept so it can be sent again.
                    activity.submitButton.setEnabled(true);
                    activity.submitProgress.setVisibility(View.GONE);

                    // The server's error string is appended after the failure text and a colon.
                    Toast.makeText(activity, activity.getString(R.string.feedback_failed) + ": " + error, Toast.LENGTH_LONG).show();
    }

    private static void onLoadError(FeedbackActivity activity, String error) {
                    // The error text replaces the empty-history message; the list's own visibility
                    // is left as it was.
                    activity.historyProgress.setVisibility(View.GONE);
                    activity.emptyHistoryText.setVisibility(View.VISIBLE);
                    activity.emptyHistoryText.setText(error);
    }

    public final FeedbackActivity activity;
    public final int callbackType;
}
