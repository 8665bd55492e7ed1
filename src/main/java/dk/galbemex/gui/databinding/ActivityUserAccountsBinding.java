/*
 * Binds the user accounts layout, a LinearLayout root with an add Button and a ListView. inflate
 * feeds the new tree to bind, which returns a binding only when both IDs resolve and otherwise
 * throws.
 */
package dk.galbemex.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.galbemex.gui.R;

public final class ActivityUserAccountsBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final Button addUserAccountBtn;

    public final ListView userAccountsList;

    private ActivityUserAccountsBinding(LinearLayout rootView, Button addUserAccountBtn, ListView userAccountsList) {
        this.rootView = rootView;
        this.addUserAccountBtn = addUserAccountBtn;
        this.userAccountsList = userAccountsList;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityUserAccountsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false; otherwise addView is called on it
     * after inflation.
     */
    public static ActivityUserAccountsBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                      boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_user_accounts, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityUserAccountsBinding bind(View rootView) {
        int id;
        // With the button present but user_accounts_list missing, the second null check fails,
        // control leaves the block, and id still equals R.id.user_accounts_list for the exception.
        missingId: {
            id = R.id.add_user_account_btn;
            Button addUserAccountBtn = ViewBindings.findChildViewById(rootView, id);
            if (addUserAccountBtn != null) {
                id = R.id.user_accounts_list;
                ListView userAccountsList = ViewBindings.findChildViewById(rootView, id);
                if (userAccountsList != null) {
                    // The root must be a LinearLayout, or this cast throws.
                    return new ActivityUserAccountsBinding((LinearLayout) rootView, addUserAccountBtn,
                            userAccountsList);
                }
            }
        }
        // Missing views surface as a NullPointerException whose message appends the resource name
        // of the failing ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
