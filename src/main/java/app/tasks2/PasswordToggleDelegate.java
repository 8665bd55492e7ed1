/*
 * Supplies the end icon for a password field, always visible, whose click is handled by a
 * ClickRouter built with kind 2. Whether the password counts as shown is read live from the
 * EditText's transformation method instead of being stored.
 */
package app.tasks2;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import testing.mrido1.gui.R;

public final class PasswordToggleDelegate extends EndIconDelegate {
    public EditText editText;
    public int iconRes;
    public final ClickRouter clickListener;

    public PasswordToggleDelegate(InputLayout inputLayout, int iconRes) {
        super(inputLayout);
        // The eye drawable is the default, and a non-zero iconRes replaces it, so 0 means "use the
        // default".
        this.iconRes = R.drawable.design_password_eye;
        this.clickListener = new ClickRouter(2, this);
        if (iconRes != 0) {
            this.iconRes = iconRes;
        }
    }

    @Override
    public final void onSetup() {
        refreshIconState();
    }

    @Override
    public final int getContentDescriptionRes() {
        return R.string.password_toggle_content_description;
    }

    @Override
    public final int getIconResId() {
        return this.iconRes;
    }

    @Override
    public final View.OnClickListener getClickListener() {
        return this.clickListener;
    }

    @Override
    public final boolean isIconVisible() {
        return true;
    }

    @Override
    public final boolean isPasswordVisible() {
        EditText editText = this.editText;
        // With no EditText attached the password counts as visible, and otherwise it is visible
        // only when no password transformation is applied.
        return !(editText != null && (editText.getTransformationMethod() instanceof PasswordTransformationMethod));
    }

    @Override
    public final void setEditText(EditText editText) {
        this.editText = editText;
        // The icon state is refreshed as soon as a field is attached, so it matches that field's
        // current masking.
        refreshIconState();
    }

    @Override
    public final void setupPasswordTransformation() {
        EditText editText = this.editText;
        if (editText != null) {
            int inputType = editText.getInputType();
            // Masking is applied only when the input type equals one of these four values exactly,
            // so a type carrying any other bits stays unmasked.
            if (inputType == 16 || inputType == 128 || inputType == 144 || inputType == 224) {
                this.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    }

    @Override
    public final void hidePassword() {
        EditText editText = this.editText;
        if (editText != null) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
