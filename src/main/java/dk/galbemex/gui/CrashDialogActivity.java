/*
 * Shows a crash screen built from intent extras. It starts an asynchronous flush of pending crash
 * reports and turns the crash id into a reference string. It then fills the title, message and
 * button labels in Indonesian or English, and joins the exception name, message and stack trace
 * into a details text behind a toggle. Both the restart and close buttons finish this task's
 * activities and end the process; restart first launches ServerListActivity in a fresh task.
 */
package dk.galbemex.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.ui.BaseActivity;

import dk.galbemex.data.CrashReportManager;

import java.util.Locale;

import testing.mrido1.gui.R;

public class CrashDialogActivity extends BaseActivity {

    public static final String EXTRA_CRASH_ID = "extra_crash_id";
    public static final String EXTRA_EXCEPTION_NAME = "extra_exception_name";
    public static final String EXTRA_ERROR_MESSAGE = "extra_error_message";
    public static final String EXTRA_STACK_TRACE = "extra_stack_trace";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash_dialog);

        // Flush pending crash reports
        CrashReportManager.flushAsync(this, true);

        // Extract the crash ID from intent to generate refId
        String crashId = getIntent().getStringExtra(EXTRA_CRASH_ID);
        // Without a crash id extra the reference stays CRASH_UNKNOWN; otherwise each hyphen
        // becomes an underscore, so "a1b2-c3" shows as "a1b2_c3".
        String refId = "CRASH_UNKNOWN";
        if (crashId != null) {
            refId = crashId.replace("-", "_");
        }

        String exceptionName = getIntent().getStringExtra(EXTRA_EXCEPTION_NAME);
        String errorMessage = getIntent().getStringExtra(EXTRA_ERROR_MESSAGE);
        String stackTrace = getIntent().getStringExtra(EXTRA_STACK_TRACE);

        TextView titleText = findViewById(R.id.crash_dialog_title);
        TextView messageText = findViewById(R.id.crash_dialog_message);
        TextView refText = findViewById(R.id.crash_dialog_ref);
        TextView detailsText = findViewById(R.id.crash_dialog_details);
        View detailsContainer = findViewById(R.id.crash_details_container);
        Button detailsToggleBtn = findViewById(R.id.crash_btn_details_toggle);
        Button restartBtn = findViewById(R.id.crash_btn_restart);
        Button closeBtn = findViewById(R.id.crash_btn_close);

        // Locale can report Indonesian as either "in" or "id", so both count; every other language
        // falls to English.
        boolean isIndonesian = Locale.getDefault().getLanguage().equalsIgnoreCase("in") || Locale.getDefault().getLanguage().equalsIgnoreCase("id");

        // The texts are literals rather than string resources, so only these two languages are
        // covered.
        if (isIndonesian) {
            titleText.setText("Aplikasi Bermasalah");
            messageText.setText("Laporan kesalahan teknis otomatis dikirimkan ke pengembang.");
            refText.setText("ID Laporan " + refId);
            restartBtn.setText("Buka Ulang");
            closeBtn.setText("Tutup");
            detailsToggleBtn.setText("Lihat Detail");
        } else {
            titleText.setText("Application Error");
            messageText.setText("A technical error report was automatically sent to the developer.");
            refText.setText("Report ID " + refId);
            restartBtn.setText("Restart App");
            closeBtn.setText("Close");
            detailsToggleBtn.setText("View Details");
        }

        // Each present part ends in a newline, and an empty message or trace is skipped, though an
        // empty exception name still adds a bare line break. The trace is set off by a blank line,
        // giving name, message, blank line, trace.
        StringBuilder detailsBuilder = new StringBuilder();
        if (exceptionName != null) {
            detailsBuilder.append(exceptionName).append("\n");
        }
        if (errorMessage != null && !errorMessage.isEmpty()) {
            detailsBuilder.append(errorMessage).append("\n");
        }
        if (stackTrace != null && !stackTrace.isEmpty()) {
            detailsBuilder.append("\n").append(stackTrace);
        }
        // findViewById returns null when the layout lacks the id, so this and the later widgets
        // are guarded before use.
        if (detailsText != null) {
            detailsText.setText(detailsBuilder.toString());
        }

        // Toggle details visibility
        if (detailsToggleBtn != null && detailsContainer != null) {
            detailsToggleBtn.setOnClickListener(v -> {
                // State is read from the container on each click rather than kept in a flag, so
                // the label follows whatever visibility the layout started with.
                if (detailsContainer.getVisibility() == View.VISIBLE) {
                    detailsContainer.setVisibility(View.GONE);
                    detailsToggleBtn.setText(isIndonesian ? "Lihat Detail" : "View Details");
                } else {
                    detailsContainer.setVisibility(View.VISIBLE);
                    detailsToggleBtn.setText(isIndonesian ? "Sembunyikan Detail" : "Hide Details");
                }
            });
        }

        if (restartBtn != null) {
            restartBtn.setOnClickListener(v -> {
                Intent intent = new Intent(this, ServerListActivity.class);
                // NEW_TASK with CLEAR_TASK makes the server list the root of a new task.
                // finishAffinity then finishes this activity and those below it in its task, and
                // System.exit ends the process.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finishAffinity();
                System.exit(0);
            });
        }


        if (closeBtn != null) {
            closeBtn.setOnClickListener(v -> {
                // Close does the same teardown without starting anything, exiting with status 0.
                finishAffinity();
                System.exit(0);
            });
        }
    }
}
