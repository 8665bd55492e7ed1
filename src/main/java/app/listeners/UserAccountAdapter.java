/*
 * Renders server user accounts as list rows for either UserAccountsActivity or
 * UserAccountsBottomSheet. getView fills a row with the username, a type badge and icon, the
 * initial channel, an optional note, and optional last-modified and last-login times. It then
 * builds one content description from the same text. Each row also gets three accessibility
 * actions: generate a TT file, edit and delete. These go to UserAccountMenuListener when the owner
 * is the sheet and to UserAccountClickListener2 otherwise, so the owner type chosen at
 * construction decides where every action lands.
 */
package app.listeners;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dk.galbemex.UserAccount;
import dk.galbemex.gui.UserAccountsActivity;
import dk.galbemex.gui.UserAccountsBottomSheet;

import java.util.List;

import testing.mrido1.gui.R;

public final class UserAccountAdapter extends ArrayAdapter<UserAccount> {
    
    /**
     * Set only when owner is a UserAccountsActivity; null for the sheet or any other owner.
     */
    public final UserAccountsActivity activity;
    /** The sheet when the list is on UserAccountsBottomSheet, else null; activity is null then. */
    public final UserAccountsBottomSheet sheet;
    
    /**
     * owner is the UserAccountsActivity or UserAccountsBottomSheet that shows the list. context
     * backs the ArrayAdapter and the texts. Both may be the same instance.
     */
    public UserAccountAdapter(Object owner, Context context, List<UserAccount> accounts) {
        // The layout passed to ArrayAdapter is only its default, because getView inflates
        // item_user_account itself.
        super(context, R.layout.item_user_account, accounts);
        // Each field takes owner only if the type matches. An owner of neither type leaves both
        // fields null, and the actions then go to UserAccountClickListener2.
        this.activity = owner instanceof UserAccountsActivity ? (UserAccountsActivity) owner : null;
        this.sheet = owner instanceof UserAccountsBottomSheet ? (UserAccountsBottomSheet) owner : null;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.item_user_account, parent, false);
        }
        
        UserAccount account = getItem(position);
        // A null item returns the row unchanged, so a recycled view keeps the previous account's
        // text.
        if (account == null) {
            return view;
        }
        
        // Get views
        ImageView accountIcon = view.findViewById(R.id.account_icon);
        TextView accountUsername = view.findViewById(R.id.account_username);
        TextView accountTypeBadge = view.findViewById(R.id.account_type_badge);
        TextView accountDetails = view.findViewById(R.id.account_details);
        TextView accountNote = view.findViewById(R.id.account_note);
        TextView accountTimestamps = view.findViewById(R.id.account_timestamps);
        
        // Set username
        accountUsername.setText(account.szUsername != null ? account.szUsername : "");
        
        // Determine account type and icon (user type 2 is admin, 0 is disabled)
        boolean isAdmin = (account.uUserType == 2);
        boolean isDisabled = (account.uUserType == 0);
        
        // Any other type, such as 1, takes the default blue badge. Only admin gets the yellow
        // icon.
        if (isAdmin) {
            accountIcon.setImageResource(R.drawable.teamtalk_yellow);
            accountTypeBadge.setText(ViewTranslator.getTranslatedText(getContext(), R.string.user_type_admin));
            accountTypeBadge.setBackgroundResource(R.drawable.bg_pref_badge_amber);
            accountTypeBadge.setTextColor(getContext().getColor(R.color.pref_badge_amber_icon));
        } else if (isDisabled) {
            accountIcon.setImageResource(R.drawable.teamtalk_blue);
            accountTypeBadge.setText(ViewTranslator.getTranslatedText(getContext(), R.string.user_type_disabled));
            accountTypeBadge.setBackgroundResource(R.drawable.bg_pref_badge_slate);
            accountTypeBadge.setTextColor(getContext().getColor(R.color.pref_badge_slate_icon));
        } else {
            accountIcon.setImageResource(R.drawable.teamtalk_blue);
            accountTypeBadge.setText(ViewTranslator.getTranslatedText(getContext(), R.string.user_type_default));
            accountTypeBadge.setBackgroundResource(R.drawable.bg_pref_badge_blue);
            accountTypeBadge.setTextColor(getContext().getColor(R.color.pref_badge_blue_icon));
        }
        
        // Set details (initial channel)
        SpannableStringBuilder details = new SpannableStringBuilder();
        // An unset or empty channel prints "/" after the label, so the line always shows a value.
        if (account.szInitChannel != null && !account.szInitChannel.isEmpty()) {
            details.append(ViewTranslator.getTranslatedText(getContext(), R.string.user_account_init_chan)).append(": ").append(account.szInitChannel);
        } else {
            details.append(ViewTranslator.getTranslatedText(getContext(), R.string.user_account_init_chan)).append(": /");
        }
        // details stays a builder because it is appended again to the content description.
        accountDetails.setText(details);
        
        // Set note (hide if empty)
        if (account.szNote != null && !account.szNote.isEmpty()) {
            accountNote.setText(account.szNote);
            accountNote.setVisibility(View.VISIBLE);
        } else {
            // GONE hides a note left over from a reused row and removes its space.
            accountNote.setVisibility(View.GONE);
        }
        
        // Set timestamps (last modified, last login)
        SpannableStringBuilder timestamps = new SpannableStringBuilder();
        if (account.szLastModified != null && !account.szLastModified.isEmpty()) {
            // Raw timestamps go through formatAccountTimestamp before being placed in the
            // translated template.
            String formatted = UserAccountsBottomSheet.formatAccountTimestamp(getContext(), account.szLastModified);
            timestamps.append(ViewTranslator.getTranslatedText(getContext(), R.string.user_account_last_modified, formatted));
        }
        if (account.szLastLoginTime != null && !account.szLastLoginTime.isEmpty()) {
            // The separator is added only when last-modified text came first, giving e.g.
            // "modified X | login Y", or either part alone.
            if (timestamps.length() > 0) {
                timestamps.append(" | ");
            }
            String formatted = UserAccountsBottomSheet.formatAccountTimestamp(getContext(), account.szLastLoginTime);
            timestamps.append(ViewTranslator.getTranslatedText(getContext(), R.string.user_account_last_login, formatted));
        }
        if (timestamps.length() > 0) {
            accountTimestamps.setText(timestamps);
            accountTimestamps.setVisibility(View.VISIBLE);
        } else {
            accountTimestamps.setVisibility(View.GONE);
        }
        
        // Accessibility custom actions
        androidx.core.view.ViewCompat.setAccessibilityDelegate(view, null);
        
        // In UserAccountMenuListener, codes 0, 1 and any other value map to exportAccountTT,
        // editAccount and deleteAccount, matching the order these actions are added.
        androidx.core.view.ViewCompat.addAccessibilityAction(view,
            getContext().getString(R.string.action_generate_user_tt_file),
            sheet != null ? new UserAccountMenuListener(this, account, 0) : new UserAccountClickListener2(this, account, 0));
        
        androidx.core.view.ViewCompat.addAccessibilityAction(view,
            getContext().getString(R.string.action_edit_user_account),
            sheet != null ? new UserAccountMenuListener(this, account, 1) : new UserAccountClickListener2(this, account, 1));
        
        androidx.core.view.ViewCompat.addAccessibilityAction(view,
            getContext().getString(R.string.action_delete_user_account),
            sheet != null ? new UserAccountMenuListener(this, account, 2) : new UserAccountClickListener2(this, account, 2));
        
        // Content description for the whole item
        SpannableStringBuilder contentDescription = new SpannableStringBuilder();
        // Reuses the badge text and details set above, so it must be built after them. The note is
        // included only when non-empty, and the timestamps only when present.
        contentDescription.append(ViewTranslator.getTranslatedText(getContext(), R.string.user_account_username)).append(": ").append(account.szUsername != null ? account.szUsername : "").append(", ");
        contentDescription.append(accountTypeBadge.getText()).append(", ");
        contentDescription.append(details).append(", ");
        if (account.szNote != null && !account.szNote.isEmpty()) {
            contentDescription.append(ViewTranslator.getTranslatedText(getContext(), R.string.user_account_note)).append(": ").append(account.szNote).append(", ");
        }
        if (timestamps.length() > 0) {
            contentDescription.append(timestamps);
        }
        view.setContentDescription(contentDescription);
        
        return view;
    }
}
