package app.listeners;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dk.galbemex.BannedUser;
import dk.galbemex.gui.BannedUsersActivity;
import dk.galbemex.gui.BannedUsersBottomSheet;

import java.util.ArrayList;

/**
 * Rows of a ban list: the banned address and name, then the kinds of ban, as the owning screen
 * formats them. On the bottom sheet a tap on a row asks to lift the ban (ClickListener kind 0);
 * the activity's list handles its taps itself.
 */
public final class BannedUsersAdapter extends ArrayAdapter<BannedUser> {
    /** The BannedUsersBottomSheet or BannedUsersActivity that shows the list. */
    public final Object sheet;

    public BannedUsersAdapter(Object sheet, Context context, ArrayList<BannedUser> bannedUsers) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, bannedUsers);
        this.sheet = sheet;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        BannedUser ban = getItem(position);
        TextView user = row.findViewById(android.R.id.text1);
        TextView types = row.findViewById(android.R.id.text2);
        if (sheet instanceof BannedUsersBottomSheet) {
            BannedUsersBottomSheet bottomSheet = (BannedUsersBottomSheet) sheet;
            user.setText(bottomSheet.formatUser(ban));
            types.setText(bottomSheet.formatBanTypes(ban));
            row.setOnClickListener(new ClickListener(this, 0, ban));
        } else {
            BannedUsersActivity activity = (BannedUsersActivity) sheet;
            user.setText(activity.formatUser(ban));
            types.setText(activity.formatBanTypes(ban));
        }
        return row;
    }
}
