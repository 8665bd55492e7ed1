package app.listeners;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import java.util.function.Supplier;

/**
 * Reads a label lazily: 0 gives the content description, 1 the tab text, 2 the activity
 * title, any other type the menu item title. The source must match its type.
 */
public final class ValueSupplier implements Supplier {
    public final int sourceType;
    public final Object source;

    public ValueSupplier(int sourceType, Object source) {
        this.sourceType = sourceType;
        this.source = source;
    }

    @Override
    public final Object get() {
        switch (this.sourceType) {
            case 0:
                return ((View) this.source).getContentDescription();
            case 1:
                return ((TabLayout.Tab) this.source).getText();
            case 2:
                return ((Activity) this.source).getTitle();
            default:
                return ((MenuItem) this.source).getTitle();
        }
    }
}
