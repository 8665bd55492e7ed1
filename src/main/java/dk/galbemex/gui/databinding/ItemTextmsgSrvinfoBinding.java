/*
 * Binds a row layout with three TextViews, logtimeText, srvmotdText and srvnameText, inside a
 * LinearLayout root that is also exposed as itemTextmsgSrvinfo. Both inflate overloads inflate the
 * layout and hand the root to bind. bind resolves each child by id in order and throws a
 * NullPointerException naming the first missing one. Callers receive one object from which both
 * the root and each label can be reached directly.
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

public final class ItemTextmsgSrvinfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout itemTextmsgSrvinfo;

  @NonNull
  public final TextView logtimeText;

  @NonNull
  public final TextView srvmotdText;

  @NonNull
  public final TextView srvnameText;

  private ItemTextmsgSrvinfoBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout itemTextmsgSrvinfo, @NonNull TextView logtimeText,
      @NonNull TextView srvmotdText, @NonNull TextView srvnameText) {
    this.rootView = rootView;
    this.itemTextmsgSrvinfo = itemTextmsgSrvinfo;
    this.logtimeText = logtimeText;
    this.srvmotdText = srvmotdText;
    this.srvnameText = srvnameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTextmsgSrvinfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTextmsgSrvinfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters during inflation. When attachToParent is true
    // the root is added explicitly afterwards, and the parent must then be non-null.
    View root = inflater.inflate(R.layout.item_textmsg_srvinfo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTextmsgSrvinfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // This cast runs first and its result doubles as itemTextmsgSrvinfo, so a root that is not a
      // LinearLayout throws ClassCastException before the child checks run.
      LinearLayout itemTextmsgSrvinfo = (LinearLayout) rootView;

      id = R.id.logtime_text;
      TextView logtimeText = ViewBindings.findChildViewById(rootView, id);
      if (logtimeText == null) {
        break missingId;
      }

      id = R.id.srvmotd_text;
      TextView srvmotdText = ViewBindings.findChildViewById(rootView, id);
      if (srvmotdText == null) {
        break missingId;
      }

      id = R.id.srvname_text;
      TextView srvnameText = ViewBindings.findChildViewById(rootView, id);
      if (srvnameText == null) {
        break missingId;
      }

      return new ItemTextmsgSrvinfoBinding((LinearLayout) rootView, itemTextmsgSrvinfo,
          logtimeText, srvmotdText, srvnameText);
    }
    // id still holds the lookup that failed. For example, if logtime_text and srvmotd_text are
    // found but srvname_text is not, the message names srvname_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
