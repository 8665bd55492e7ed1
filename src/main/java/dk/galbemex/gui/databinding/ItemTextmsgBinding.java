/*
 * Binds a row layout with three TextViews, held in msgText, nameText and timeText, inside a
 * LinearLayout root. Both inflate overloads inflate the layout and pass its root to bind. bind
 * resolves the children by id in a fixed order and throws a NullPointerException naming the first
 * one it cannot find. The root is also exposed as itemTextmsg, so getRoot() and itemTextmsg return
 * the same object.
 */
package dk.galbemex.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.galbemex.gui.R;

public final class ItemTextmsgBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout itemTextmsg;

  @NonNull
  public final TextView msgText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView timeText;

  private ItemTextmsgBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout itemTextmsg,
      @NonNull TextView msgText, @NonNull TextView nameText, @NonNull TextView timeText) {
    this.rootView = rootView;
    this.itemTextmsg = itemTextmsg;
    this.msgText = msgText;
    this.nameText = nameText;
    this.timeText = timeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTextmsgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTextmsgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout parameters at this step. Attaching is done by the explicit
    // addView below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_textmsg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTextmsgBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The root itself serves as itemTextmsg, so this cast runs before any child lookup. A root
      // that is not a LinearLayout fails with ClassCastException rather than the missing-view
      // exception.
      LinearLayout itemTextmsg = (LinearLayout) rootView;

      id = R.id.msg_text;
      TextView msgText = ViewBindings.findChildViewById(rootView, id);
      if (msgText == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.time_text;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      return new ItemTextmsgBinding((LinearLayout) rootView, itemTextmsg, msgText, nameText,
          timeText);
    }
    // This line is reached only through a break, and id then holds the last value assigned. For
    // example, if msg_text is found but name_text is not, id is R.id.name_text and its full
    // resource name ends up in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
