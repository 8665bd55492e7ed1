/*
 * Checks the port field after each edit and sets or clears an inline error on it. It never blocks
 * or changes the text, so code that reads the port must still check the value itself.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

/**
 * TextWatcher for port input that provides real-time validation feedback.
 */
public final class PortValidationWatcher implements TextWatcher {
    public final TextInputEditText portInput;

    public PortValidationWatcher(TextInputEditText portInput){
        this.portInput = portInput;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString().trim();
        // A blank field, including one holding only spaces, clears the error rather than flagging
        // it.
        if (text.isEmpty()) {
            portInput.setError(null);
            return;
        }
        try {
            // The text is trimmed first, so " 80 " passes. A number too large for int, such as
            // 99999999999, throws and is reported as invalid rather than out of range.
            int port = Integer.parseInt(text);
            // 0 and 65536 both fail. 1 and 65535 are the valid ends.
            if (port < 1 || port > 65535) {
                portInput.setError("Port must be between 1 and 65535");
            } else {
                portInput.setError(null);
            }
        } catch (NumberFormatException e) {
            portInput.setError("Invalid port number");
        }
    }

    /**
     * Equality and the hash depend only on the watched field, so two watchers on the same field
     * compare equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof PortValidationWatcher
                && Objects.equals(portInput, ((PortValidationWatcher) o).portInput);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(portInput);
    }

    @Override
    public String toString() {
        return PortValidationWatcher.class.getSimpleName() + "[f=" + portInput + "]";
    }
}
