/*
 * Mutable holder for everything needed to build an alert dialog. It holds texts, button labels
 * with their listeners, custom and footer views, an icon, list items or an adapter, and single- or
 * multi-choice state, along with the themed context and the inflater taken from it.
 */
package app.ui;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

public final class AlertParams {
    public CharSequence title;
    public CharSequence message;
    public CharSequence[] items;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public View customView;
    public View footerView;
    public Drawable icon;
    public ListAdapter adapter;
    public DialogInterface.OnClickListener itemClickListener;
    public boolean checkable;
    public int checkedItem;
    public boolean[] checkedItems;
    public DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
    public android.widget.ListView listView;
    public boolean singleChoice;

    public final ContextThemeWrapper context;

    public final LayoutInflater inflater;

    public AlertParams(ContextThemeWrapper context) {
        // The checked index starts at -1, before any caller has chosen an index.
        checkedItem = -1;
        this.context = context;
        // The inflater is taken from the themed context, so views inflated through it pick up that
        // theme.
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }
}
