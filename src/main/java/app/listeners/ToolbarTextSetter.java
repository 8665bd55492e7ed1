/*
 * Consumer that writes a CharSequence into a toolbar, as the title in mode 0 and as the subtitle
 * in any other mode.
 */
package app.listeners;

import androidx.appcompat.widget.Toolbar;

import java.util.function.Consumer;

public final class ToolbarTextSetter implements Consumer {
    public final int mode;
    public final Toolbar toolbar;

    public ToolbarTextSetter(Toolbar toolbar, int mode) {
        this.mode = mode;
        this.toolbar = toolbar;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0:
                // The cast throws for a value that is not a CharSequence; null passes through the
                // cast unchanged.
                this.toolbar.setTitle((CharSequence) obj);
                return;
            default:
                this.toolbar.setSubtitle((CharSequence) obj);
                return;
        }
    }
}
