/*
 * Binds the text message layout: a LinearLayout root holding a typing indicator TextView, a
 * message EditText, a ListView and a send Button. inflate produces the view tree, and bind
 * resolves the four views by ID in a fixed order. It returns a binding only when all four are
 * present and otherwise throws with the first missing ID.
 */
package dk.galbemex.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.galbemex.gui.R;

public final class ActivityTextMessageBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final TextView typingIndicator;

    public final EditText userImEdittext;

    public final ListView userImListview;

    public final Button userImSendbtn;

    private ActivityTextMessageBinding(LinearLayout rootView, TextView typingIndicator, EditText userImEdittext,
            ListView userImListview, Button userImSendbtn) {
        this.rootView = rootView;
        this.typingIndicator = typingIndicator;
        this.userImEdittext = userImEdittext;
        this.userImListview = userImListview;
        this.userImSendbtn = userImSendbtn;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityTextMessageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must not be null, since addView is called on it;
     * inflation itself never attaches, leaving that to this method.
     */
    public static ActivityTextMessageBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                     boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_text_message, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityTextMessageBinding bind(View rootView) {
        int id;
        // A null from any lookup skips the deeper ifs and leaves the block with id still holding
        // that view's ID; for example, with the ListView absent, the first two lookups pass and
        // the message names user_im_listview.
        missingId: {
            id = R.id.typing_indicator;
            TextView typingIndicator = ViewBindings.findChildViewById(rootView, id);
            if (typingIndicator != null) {
                id = R.id.user_im_edittext;
                EditText userImEdittext = ViewBindings.findChildViewById(rootView, id);
                if (userImEdittext != null) {
                    id = R.id.user_im_listview;
                    ListView userImListview = ViewBindings.findChildViewById(rootView, id);
                    if (userImListview != null) {
                        id = R.id.user_im_sendbtn;
                        Button userImSendbtn = ViewBindings.findChildViewById(rootView, id);
                        if (userImSendbtn != null) {
                            // Reached only after all four checks pass; the cast to LinearLayout
                            // fails with ClassCastException for any other root type.
                            return new ActivityTextMessageBinding((LinearLayout) rootView, typingIndicator,
                                    userImEdittext, userImListview, userImSendbtn);
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
