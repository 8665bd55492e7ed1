/*
 * Holds the views of one server row for a RecyclerView. Each view is looked up by id once, when
 * the holder is created, so that binding code can reuse them for every item shown in the row.
 */
package app.listeners;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import testing.mrido1.gui.R;

public final class ServerViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    /**
     * Kept so the row can reach its adapter; the constructor itself does not use it.
     */
    public final ServerEntryAdapter adapter;
    public final ImageView icon;
    public final TextView nameView;
    public final TextView addressView;
    public final TextView typeBadge;
    public final View usersBadge;
    public final TextView usersText;
    public final View encryptedBadge;
    public final TextView countryBadge;
    public final TextView summaryView;

    public ServerViewHolder(ServerEntryAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        // findViewById returns null for ids the row layout does not contain, so any of these
        // fields may be null and binding code must check before using them.
        this.icon = (ImageView) view.findViewById(R.id.servericon);
        TextView textView = (TextView) view.findViewById(R.id.server_name);
        this.nameView = textView;
        if (textView != null) {
            // The name is made bold while keeping the layout's typeface family, falling back to
            // Typeface.DEFAULT when none is set.
            textView.setTypeface(textView.getTypeface() != null ? textView.getTypeface() : Typeface.DEFAULT, Typeface.BOLD);
        }
        this.addressView = (TextView) view.findViewById(R.id.server_address);
        this.typeBadge = (TextView) view.findViewById(R.id.server_type_badge);
        this.usersBadge = view.findViewById(R.id.server_users_badge);
        this.usersText = (TextView) view.findViewById(R.id.server_users_text);
        this.encryptedBadge = view.findViewById(R.id.server_encrypted_badge);
        this.countryBadge = (TextView) view.findViewById(R.id.server_country_badge);
        this.summaryView = (TextView) view.findViewById(R.id.server_summary);
    }
}
