/*
 * Binds a row layout holding two TextViews, logmsgText and logtimeText, inside a LinearLayout root
 * that is also exposed as itemTextmsgLogmsg. The inflate overloads inflate the layout and delegate
 * to bind. bind checks that both children exist and otherwise throws a NullPointerException naming
 * the missing id.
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

public final class ItemTextmsgLogmsgBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout itemTextmsgLogmsg;

  @NonNull
  public final TextView logmsgText;

  @NonNull
  public final TextView logtimeText;

  private ItemTextmsgLogmsgBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout itemTextmsgLogmsg, @NonNull TextView logmsgText,
      @NonNull TextView logtimeText) {
    this.rootView = rootView;
    this.itemTextmsgLogmsg = itemTextmsgLogmsg;
    this.logmsgText = logmsgText;
    this.logtimeText = logtimeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTextmsgLogmsgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTextmsgLogmsgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the parent's layout parameters on the root without
    // adding it. The later addView does the attaching, so true requires a non-null parent.
    View root = inflater.inflate(R.layout.item_textmsg_logmsg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTextmsgLogmsgBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The root is cast before the lookups and reused as itemTextmsgLogmsg, so a root of another
      // type throws ClassCastException before any id is checked.
      LinearLayout itemTextmsgLogmsg = (LinearLayout) rootView;

      id = R.id.logmsg_text;
      TextView logmsgText = ViewBindings.findChildViewById(rootView, id);
      if (logmsgText == null) {
        break missingId;
      }

      id = R.id.logtime_text;
      TextView logtimeText = ViewBindings.findChildViewById(rootView, id);
      if (logtimeText == null) {
        break missingId;
      }

      return new ItemTextmsgLogmsgBinding((LinearLayout) rootView, itemTextmsgLogmsg, logmsgText,
          logtimeText);
    }
    // The id reported is the last one tried: logmsg_text if it is absent, otherwise logtime_text.
    // getResourceName turns it into the full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
