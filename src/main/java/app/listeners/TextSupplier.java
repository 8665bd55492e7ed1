/*
 * Adapts an EditText to a Supplier that returns its hint in mode 0 and its error text in any other
 * mode, mirroring TextSetter.
 */
package app.listeners;

import android.widget.EditText;

import java.util.function.Supplier;

public final class TextSupplier implements Supplier {
    public final int mode;
    public final EditText editText;

    public TextSupplier(EditText editText, int i) {
        this.mode = i;
        this.editText = editText;
    }

    @Override
    public final Object get() {
        int i = this.mode;
        EditText editText = this.editText;
        switch (i) {
            case 0:
                return editText.getHint();
            default:
                // Returns null when no error is set.
                return editText.getError();
        }
    }
}
