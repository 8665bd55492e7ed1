/*
 * Binds the activity_web_login layout to typed fields: a LinearLayout root holding two EditText
 * fields, a TextView label and three buttons. inflate creates the layout without attaching it,
 * optionally adds it to a parent, and passes the root to bind. bind looks up all six children by
 * id and either builds the object or throws, naming the first id it could not find. The fields are
 * final, so one instance always refers to the same views.
 */
package dk.galbemex.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.galbemex.gui.R;

public final class ActivityWebLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText bearwareidedit;

  @NonNull
  public final Button bearwareloginbutton;

  @NonNull
  public final EditText bearwarepasswdedit;

  @NonNull
  public final TextView bearwarepasswdlabel;

  @NonNull
  public final Button createbearwareidbutton;

  @NonNull
  public final Button resetbearwareidbutton;

  /**
   * Only bind calls this, after each view has been found non-null. Two EditText and three Button
   * parameters share types, so argument order must match the call in bind.
   */
  private ActivityWebLoginBinding(@NonNull LinearLayout rootView,
      @NonNull EditText bearwareidedit, @NonNull Button bearwareloginbutton,
      @NonNull EditText bearwarepasswdedit, @NonNull TextView bearwarepasswdlabel,
      @NonNull Button createbearwareidbutton, @NonNull Button resetbearwareidbutton) {
    this.rootView = rootView;
    this.bearwareidedit = bearwareidedit;
    this.bearwareloginbutton = bearwareloginbutton;
    this.bearwarepasswdedit = bearwarepasswdedit;
    this.bearwarepasswdlabel = bearwarepasswdlabel;
    this.createbearwareidbutton = createbearwareidbutton;
    this.resetbearwareidbutton = resetbearwareidbutton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the layout's own root as the return value; a given parent only supplies layout
    // params before the explicit addView.
    View root = inflater.inflate(R.layout.activity_web_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout that contains all six ids below it. Views are checked in field
   * order, so if bearwareidedit and resetbearwareidbutton are both missing, the message names
   * bearwareidedit.
   */
  @NonNull
  public static ActivityWebLoginBinding bind(@NonNull View rootView) {
    // The first view that is not found leaves the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.bearwareidedit;
      EditText bearwareidedit = ViewBindings.findChildViewById(rootView, id);
      if (bearwareidedit == null) {
        break missingId;
      }

      id = R.id.bearwareloginbutton;
      Button bearwareloginbutton = ViewBindings.findChildViewById(rootView, id);
      if (bearwareloginbutton == null) {
        break missingId;
      }

      id = R.id.bearwarepasswdedit;
      EditText bearwarepasswdedit = ViewBindings.findChildViewById(rootView, id);
      if (bearwarepasswdedit == null) {
        break missingId;
      }

      id = R.id.bearwarepasswdlabel;
      TextView bearwarepasswdlabel = ViewBindings.findChildViewById(rootView, id);
      if (bearwarepasswdlabel == null) {
        break missingId;
      }

      id = R.id.createbearwareidbutton;
      Button createbearwareidbutton = ViewBindings.findChildViewById(rootView, id);
      if (createbearwareidbutton == null) {
        break missingId;
      }

      id = R.id.resetbearwareidbutton;
      Button resetbearwareidbutton = ViewBindings.findChildViewById(rootView, id);
      if (resetbearwareidbutton == null) {
        break missingId;
      }

      return new ActivityWebLoginBinding((LinearLayout) rootView, bearwareidedit,
          bearwareloginbutton, bearwarepasswdedit, bearwarepasswdlabel, createbearwareidbutton,
          resetbearwareidbutton);
    }
    // The resource name puts a readable package:id/entry form of the missing id into the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
