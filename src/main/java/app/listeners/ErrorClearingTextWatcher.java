/*
 * Clears a FeedbackActivity field's error as soon as the user edits that field: mode 0 watches the
 * subject layout and any other mode watches the message layout. Only onTextChanged does any work;
 * the before and after callbacks are empty.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import dk.galbemex.gui.FeedbackActivity;

/**
 * TextWatcher that clears the error on the feedback subject or
 * message field as soon as its text changes.
 */
public final class ErrorClearingTextWatcher implements TextWatcher{
        /**
         * Picks which layout's error is cleared, so each field needs its own watcher.
         */
        public final int mode;
        public final FeedbackActivity activity;

        public ErrorClearingTextWatcher(FeedbackActivity feedbackActivity, int mode) {
            this.mode=mode;
            this.activity = feedbackActivity;


        }
        
        @Override
        public final void afterTextChanged(Editable editable) {
        }

        @Override
        public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            switch ( mode ) {
                case 0:
                    final FeedbackActivity feedbackActivity1 = this.activity;
                    // setError is only called while an error is shown, so typing in a field
                    // without an error changes nothing.
                    if (feedbackActivity1.subjectLayout.getError() != null) {
                        feedbackActivity1.subjectLayout.setError(null);
                    }
                break;
        
                default:
                    final FeedbackActivity feedbackActivity2 = this.activity;
                    if (feedbackActivity2.messageLayout.getError() != null) {
                        feedbackActivity2.messageLayout.setError(null);
                    }
                    
            }

        }

        private final void validateChange(int start, int before, int count, CharSequence charSequence) {}

        private final void validateEditable(Editable editable) {}

        private final void checkEditable(Editable editable) {}

        private final void checkChange(int start, int before, int count, CharSequence charSequence) {}

    }
