/*
 * Shows one support ticket and its replies, and lets the user write a reply. onCreate reads the
 * ticket fields from intent extras, finds the views, fills the header through bindTicket and calls
 * loadReplies. Background work runs as ResultPost tasks on FeedbackUtils.executor, each given a
 * TicketCallback that holds this activity. setSending switches the composer between its idle and
 * busy states. While the activity is resumed, refreshRunnable is posted to a main-thread handler
 * 8000 ms after each onResume, and onPause cancels it.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import app.ui.BaseActivity;
import app.util.ThemeHelper;
import app.tasks.DispatchRunnable;
import app.tasks2.ClickRouter;
import app.listeners.TicketCallback;
import app.listeners.MultiListAdapter;
import dk.galbemex.data.FeedbackUtils;
import dk.galbemex.data.ResultPost;

import testing.mrido1.gui.R;

public class TicketDetailActivity extends BaseActivity {

    /**
     * Set once in onCreate from intent extras. Any of them is null when its extra is absent, and
     * bindTicket allows for that.
     */
    public String ticketId;
    public String subject;
    public String message;
    public String type;
    public String status;
    public String createdAt;

    public TextView ticketIdView;
    public TextView typeView;
    public TextView statusView;
    public TextView subjectView;
    public TextView originalMessageView;
    public TextView dateView;
    public RecyclerView repliesView;
    public ProgressBar loadingView;
    public TextView emptyView;
    public TextInputEditText replyComposer;
    public MaterialButton sendButton;
    public ProgressBar sendProgress;

    public MultiListAdapter adapter;
    /**
     * Final, so the list handed to MultiListAdapter in onCreate is never swapped. loadReplies
     * checks whether it is empty to decide on the spinner.
     */
    public final ArrayList replies = new ArrayList();

    /**
     * Bound to the main looper, so refreshRunnable runs on the UI thread.
     */
    public final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
    public boolean sending = false;
    /**
     * One shared instance, so removeCallbacks in onResume and onPause can find and cancel the
     * pending post.
     */
    public final DispatchRunnable refreshRunnable = new DispatchRunnable(23, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_detail);
        ThemeHelper.applyTheme(this);
        this.setTitle(R.string.title_activity_ticket_detail);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ticketId = getIntent().getStringExtra("ticket_id");
        subject = getIntent().getStringExtra("subject");
        message = getIntent().getStringExtra("message");
        type = getIntent().getStringExtra("type");
        status = getIntent().getStringExtra("status");
        createdAt = getIntent().getStringExtra("created_at");

        MaterialCardView summaryCard = findViewById(R.id.card_ticket_summary);
        ticketIdView = findViewById(R.id.text_detail_ticket_id);
        typeView = findViewById(R.id.text_detail_type);
        statusView = findViewById(R.id.text_detail_status);
        subjectView = findViewById(R.id.text_detail_subject);
        originalMessageView = findViewById(R.id.text_detail_original_message);
        dateView = findViewById(R.id.text_detail_date);
        repliesView = findViewById(R.id.recycler_detail_replies);
        loadingView = findViewById(R.id.progress_detail_loading);
        emptyView = findViewById(R.id.text_detail_empty);
        TextInputLayout composerLayout = findViewById(R.id.til_reply_composer);
        replyComposer = findViewById(R.id.edit_reply_composer);
        sendButton = findViewById(R.id.btn_send_reply);
        sendProgress = findViewById(R.id.progress_send_reply);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Anchors the replies to the bottom of the RecyclerView when they don't fill it.
        layoutManager.setStackFromEnd(true);
        repliesView.setLayoutManager(layoutManager);

        adapter = new MultiListAdapter(replies);
        repliesView.setAdapter(adapter);

        sendButton.setOnClickListener(new ClickRouter(13, this));

        // populate header from the intent extras
        bindTicket();

        // subject missing: start a background lookup
        if(TextUtils.isEmpty(subject) && !TextUtils.isEmpty(ticketId)) {
            TicketCallback callback = new TicketCallback(this, 0);
            ExecutorService executor = FeedbackUtils.executor;
            Context applicationContext = getApplicationContext();
            FeedbackUtils.executor.execute(new ResultPost(applicationContext, 2, callback));
        }

        // Passes true so the spinner shows while the list is still empty on first load.
        loadReplies(true);
    }

    /**
     * Each optional field hides its view when empty. The subject falls back to ticketId, or to ""
     * when ticketId is null. Calling equals on the literal keeps null type and status values safe.
     */
    public final void bindTicket() {
        if(!TextUtils.isEmpty(ticketId)) {
            ticketIdView.setText(ticketId);
        }

        if(!TextUtils.isEmpty(subject)) {
            subjectView.setText(subject);
        } else {
            subjectView.setText(ticketId == null ? "" : ticketId);
        }

        if(!TextUtils.isEmpty(message)) {
            originalMessageView.setText(message);
            originalMessageView.setVisibility(View.VISIBLE);
        } else {
            originalMessageView.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(createdAt)) {
            dateView.setText(createdAt);
            dateView.setVisibility(View.VISIBLE);
        } else {
            dateView.setVisibility(View.GONE);
        }

        // Only the three listed type values show a badge. Any other value, including null, hides
        // the type view.
        if("feature_request".equals(type)) {
            typeView.setText(R.string.feedback_type_request);
            typeView.setTextColor(getColor(R.color.feedback_type_request));
            typeView.setVisibility(View.VISIBLE);
        } else if("bug_report".equals(type)) {
            typeView.setText(R.string.feedback_type_bug);
            typeView.setTextColor(getColor(R.color.feedback_type_bug));
            typeView.setVisibility(View.VISIBLE);
        } else if("general".equals(type)) {
            typeView.setText(R.string.feedback_type_general);
            typeView.setTextColor(getColor(R.color.feedback_type_general));
            typeView.setVisibility(View.VISIBLE);
        } else {
            typeView.setVisibility(View.GONE);
        }

        // Any status other than "replied" or "resolved", including null, is shown as open.
        if("replied".equals(status)) {
            statusView.setText(R.string.feedback_status_replied);
            statusView.setTextColor(getColor(R.color.feedback_status_replied));
        } else if("resolved".equals(status)) {
            statusView.setText(R.string.feedback_status_resolved);
            statusView.setTextColor(getColor(R.color.feedback_status_resolved));
        } else {
            statusView.setText(R.string.feedback_status_open);
            statusView.setTextColor(getColor(R.color.feedback_status_open));
        }
    }

    /**
     * Does nothing without a ticket id, because the queued task is built from ticketId.
     */
    public final void loadReplies(boolean showSpinner) {
        if(TextUtils.isEmpty(ticketId)) return;

        // The spinner shows only on a requested load with no replies yet. For example,
        // loadReplies(true) after replies have arrived leaves the list visible instead of blanking
        // it.
        if(showSpinner && replies.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        FeedbackUtils.executor.execute(new ResultPost(ticketId, 3,
                new TicketCallback(this, 1)));
    }

    /**
     * Also records the state in the sending field. The button and composer are disabled together
     * so input can't change mid-send.
     */
    public final void setSending(boolean isSending) {
        sending = isSending;
        sendButton.setEnabled(!isSending);
        replyComposer.setEnabled(!isSending);
        if(isSending) {
            // Clears the label so the progress indicator stands alone. Passing false restores the
            // label text from resources.
            sendButton.setText("");
            sendProgress.setVisibility(View.VISIBLE);
        } else {
            sendButton.setText(R.string.ticket_send);
            sendProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes this screen instead of going to a parent activity.
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Removing before posting keeps at most one pending refreshRunnable, even if onResume runs
        // again before the first post fires.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 8000L);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Cancels the pending post so it doesn't run while the activity is paused. onResume
        // schedules it again.
        handler.removeCallbacks(refreshRunnable);
    }
}
