/*
 * Adapts an EditText to a Consumer: mode 0 sets the hint and any other mode sets the error text.
 * TextSupplier reads the same two properties.
 */
package app.listeners;

import android.widget.EditText;

import java.util.function.Consumer;

public final class TextSetter implements Consumer {
    public final int mode;
    public final EditText editText;

    public TextSetter(EditText editText, int i) {
        this.mode = i;
        this.editText = editText;
    }

    @Override
    public final void accept(Object obj) {
        int i = this.mode;
        EditText editText = this.editText;
        // The value must be a CharSequence or null; any other type fails the cast with a
        // ClassCastException.
        switch (i) {
            case 0:
                editText.setHint((CharSequence) obj);
                return;
            default:
                editText.setError((CharSequence) obj);
                return;
        }
    }
}
