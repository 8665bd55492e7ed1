/*
 * Runs a two-tab feedback screen: a submit form with a type picker, subject, message and contact
 * fields, and a history list backed by the feedbacks list and its adapter. onCreate binds the
 * views into public fields, wires the listeners, adds the tabs in send then history order, and may
 * open a ticket passed in the intent. Position 1 is history, and onResume checks it to decide
 * whether to reload. loadHistory switches the tab to a loading state and hands a ResultPost task
 * to FeedbackUtils.executor together with a callback built on this activity. Each resume also
 * queues an unread-replies check on the same executor.
 */
package dk.galbemex.gui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ActionListener;
import app.listeners.ErrorClearingTextWatcher;
import app.listeners.FeedbackCallback;
import app.listeners.FeedbackVoiceAdapter;
import app.tasks2.ClickRouter;
import app.ui.BaseActivity;
import app.util.ThemeHelper;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import dk.galbemex.data.FeedbackUtils;
import dk.galbemex.data.ResultPost;
import dk.galbemex.data.UnreadRepliesTask;

import java.util.ArrayList;

import testing.mrido1.gui.R;

public class FeedbackActivity extends BaseActivity {

    public TabLayout tabLayout;
    public ScrollView submitTab;
    public FrameLayout historyTab;

    public AutoCompleteTextView feedbackTypeSpinner;
    public TextInputLayout subjectLayout;
    public TextInputEditText subjectEdit;
    public TextInputLayout messageLayout;
    public TextInputEditText messageEdit;
    public TextInputEditText contactEdit;
    public Button submitButton;
    public ProgressBar submitProgress;

    public RecyclerView feedbacksList;
    public ProgressBar historyProgress;
    public TextView emptyHistoryText;
    public FeedbackVoiceAdapter feedbackAdapter;
    /**
     * Final, so the adapter built in onCreate keeps the same list instance for as long as the
     * activity lives.
     */
    public final ArrayList feedbacks = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ThemeHelper.applyTheme(this);
        setTitle(R.string.title_activity_feedback);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        tabLayout = findViewById(R.id.feedback_tab_layout);
        submitTab = findViewById(R.id.layout_submit_tab);
        historyTab = findViewById(R.id.layout_history_tab);

        // Submit Tab views
        TextInputLayout feedbackTypeLayout = findViewById(R.id.til_feedback_type);
        feedbackTypeSpinner = findViewById(R.id.spinner_feedback_type);
        subjectLayout = findViewById(R.id.til_feedback_subject);
        subjectEdit = findViewById(R.id.edit_feedback_subject);
        messageLayout = findViewById(R.id.til_feedback_message);
        messageEdit = findViewById(R.id.edit_feedback_message);
        TextInputLayout contactLayout = findViewById(R.id.til_feedback_contact);
        contactEdit = findViewById(R.id.edit_feedback_contact);
        submitButton = findViewById(R.id.btn_submit_feedback);
        submitProgress = findViewById(R.id.progress_submit);

        // Text watchers for the subject and message fields
        subjectEdit.addTextChangedListener(new ErrorClearingTextWatcher(this, 0));
        messageEdit.addTextChangedListener(new ErrorClearingTextWatcher(this, 1));

        // History Tab views
        feedbacksList = findViewById(R.id.recycler_feedbacks);
        historyProgress = findViewById(R.id.progress_history);
        emptyHistoryText = findViewById(R.id.text_empty_history);

        feedbacksList.setLayoutManager(new LinearLayoutManager(this));
        feedbackAdapter = new FeedbackVoiceAdapter(this, feedbacks);
        feedbacksList.setAdapter(feedbackAdapter);

        submitButton.setOnClickListener(new ClickRouter(5, this));

        // Set up tabs
        TabLayout.Tab sendTab = tabLayout.newTab();
        sendTab.setText(R.string.feedback_tab_send);
        tabLayout.addTab(sendTab);
        TabLayout.Tab historyTabItem = tabLayout.newTab();
        historyTabItem.setText(R.string.feedback_tab_history);
        tabLayout.addTab(historyTabItem);

        tabLayout.addOnTabSelectedListener(new ActionListener(this, 0));

        // Populate feedback types (Spinner)
        String[] types = new String[] {
                getString(R.string.feedback_type_request),
                getString(R.string.feedback_type_bug),
                getString(R.string.feedback_type_general)
        };
        // The picker holds the three type strings and starts on the first. Passing false to
        // setText stops that text from filtering the dropdown entries.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, types);
        feedbackTypeSpinner.setAdapter(spinnerAdapter);
        feedbackTypeSpinner.setText(types[0], false);

        // Check & Request Notifications for API 33+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                androidx.core.app.ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 101);
            }
        }

        // Open the ticket passed in the intent, if any
        String ticketId = getIntent().getStringExtra("ticket_id");
        // TextUtils.isEmpty treats a missing extra and an empty string alike, so only a real
        // ticket id opens the detail screen.
        if (!TextUtils.isEmpty(ticketId)) {
            Intent i = new Intent(this, TicketDetailActivity.class);
            i.putExtra("ticket_id", ticketId);
            startActivity(i);
            // Switch to the history tab
            TabLayout.Tab historyTabSelected = tabLayout.getTabAt(1);
            if (historyTabSelected != null) {
                historyTabSelected.select();
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow just finishes this activity, returning to whatever lies
        // beneath it in the back stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void loadHistory() {
        // The progress bar shows alone, and both the list and the empty text are hidden until the
        // callback reports back.
        historyProgress.setVisibility(View.VISIBLE);
        emptyHistoryText.setVisibility(View.GONE);
        feedbacksList.setVisibility(View.GONE);
        FeedbackCallback callback = new FeedbackCallback(this, 1);
        // The task gets the application context, while the callback built with this is the part
        // that refers back to the activity.
        FeedbackUtils.executor.execute(new ResultPost(getApplicationContext(), 2, callback));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Check for unread replies
        FeedbackUtils.executor.execute(new UnreadRepliesTask(getApplicationContext(), 0));

        // Refresh the history if the history tab is selected
        if (tabLayout != null && tabLayout.getSelectedTabPosition() == 1) {
            // When a ticket id was passed, onCreate already selected this tab, so this reload also
            // covers that first launch.
            loadHistory();
        }
    }
}
