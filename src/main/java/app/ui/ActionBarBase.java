/*
 * Abstract base for an action-bar-like component. Subclasses must supply display options,
 * navigation, tabs, custom view, title, icon, menu and overflow handling. A few optional
 * behaviours get defaults that do nothing and return false or null: configuration changes, action
 * mode, title truncation, collapsing an action view and key shortcuts. A subclass overrides only
 * the ones it supports.
 */
package app.ui;

import android.content.Context;
import android.view.KeyEvent;

public abstract class ActionBarBase {

    public abstract int getDisplayOptions();

    public abstract int getNavigationItemCount();

    public abstract ServiceCallback getSelectedTab();

    public abstract void onPanelClosed();

    public abstract void setCustomView(ServiceCallback view);

    public abstract void setHomeButtonEnabled(boolean enabled);

    public void onConfigurationChanged() {
    }

    public boolean isActionModeShowing() {
        return false;
    }

    public abstract boolean isMenuShowing();

    public abstract boolean performShortcut(int keyCode, KeyEvent event);

    public boolean isTitleTruncated() {
        return false;
    }

    /**
     * The default returns null and starts no action mode session, so a caller using the result has
     * to treat null as no session.
     */
    public app.view.ActionModeSession startActionMode(android.support.v4.media.session.r_2 callback) {
        return null;
    }

    public boolean collapseActionView() {
        return false;
    }

    public abstract void setShowHideAnimationEnabled(boolean enabled);

    public abstract void setHasNonEmbeddedTabs(boolean hasNonEmbeddedTabs);

    public abstract void invalidateOptionsMenu();

    public abstract void hideOverflowMenu();

    public abstract void showOverflowMenu();

    public abstract void setNavigationMode(int mode);

    public abstract void setDisplayHomeAsUp(boolean showHomeAsUp);

    public abstract void setWindowTitle(CharSequence title);

    public abstract Context getThemedContext();

    public abstract void setIcon(int resId);

    public abstract void setSubtitle(CharSequence subtitle);

    /**
     * The default reports the shortcut as not consumed.
     */
    public boolean onKeyShortcut(KeyEvent event) {
        return false;
    }
}
