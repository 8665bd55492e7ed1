/*
 * Plain mutable record of one panel's menu pieces, views, resource ids, frozen state and its
 * prepared, open, expanded, selected and active flags, with no behaviour of its own.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

public final class PanelState {
    public app.menu.PanelMenu menuPresenter;

    public int layoutId;

    public Bundle frozenState;

    public DialogDecorView decorView;

    public View titleView;

    public int iconId;

    public int titleId;

    public boolean isSelected;

    public int messageId;

    public app.view.ThemedContext menu;

    public app.menu.PanelListPresenter menuView;

    public boolean isPrepared;

    public boolean isOpen;

    public boolean isExpanded;

    public boolean isActive;

    public View panelView;
}
