/*
 * Binds the activity_channel_prop layout: a LinearLayout root with seventeen required views. These
 * are an actions LinearLayout, save and close buttons, seven check boxes, six text fields and
 * setupAudcodecBtn. bind looks the ids up in a fixed order and either returns a binding with every
 * field filled or throws a NullPointerException for the first missing id. Both inflate overloads
 * end in bind, so they share that all-or-nothing rule.
 */
package dk.galbemex.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.galbemex.gui.R;

public final class ActivityChannelPropBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot, typed as LinearLayout because bind casts the root
   * to that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomSheetActions;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final CheckBox chanClassroom;

  @NonNull
  public final CheckBox chanHidden;

  @NonNull
  public final CheckBox chanNoaudiorecord;

  @NonNull
  public final CheckBox chanNointerrupt;

  @NonNull
  public final CheckBox chanNovoiceact;

  @NonNull
  public final CheckBox chanOprecvonly;

  @NonNull
  public final CheckBox chanPermanent;

  @NonNull
  public final EditText chandiskquota;

  @NonNull
  public final EditText chanmaxusers;

  @NonNull
  public final EditText channame;

  @NonNull
  public final EditText chanoppasswd;

  @NonNull
  public final EditText chanpasswd;

  @NonNull
  public final EditText chantopic;

  @NonNull
  public final Button setupAudcodecBtn;

  /**
   * Private, so instances come only from bind, after every argument has been found.
   */
  private ActivityChannelPropBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomSheetActions, @NonNull Button btnClose, @NonNull Button btnSave,
      @NonNull CheckBox chanClassroom, @NonNull CheckBox chanHidden,
      @NonNull CheckBox chanNoaudiorecord, @NonNull CheckBox chanNointerrupt,
      @NonNull CheckBox chanNovoiceact, @NonNull CheckBox chanOprecvonly,
      @NonNull CheckBox chanPermanent, @NonNull EditText chandiskquota,
      @NonNull EditText chanmaxusers, @NonNull EditText channame, @NonNull EditText chanoppasswd,
      @NonNull EditText chanpasswd, @NonNull EditText chantopic, @NonNull Button setupAudcodecBtn) {
    this.rootView = rootView;
    this.bottomSheetActions = bottomSheetActions;
    this.btnClose = btnClose;
    this.btnSave = btnSave;
    this.chanClassroom = chanClassroom;
    this.chanHidden = chanHidden;
    this.chanNoaudiorecord = chanNoaudiorecord;
    this.chanNointerrupt = chanNointerrupt;
    this.chanNovoiceact = chanNovoiceact;
    this.chanOprecvonly = chanOprecvonly;
    this.chanPermanent = chanPermanent;
    this.chandiskquota = chandiskquota;
    this.chanmaxusers = chanmaxusers;
    this.channame = channame;
    this.chanoppasswd = chanoppasswd;
    this.chanpasswd = chanpasswd;
    this.chantopic = chantopic;
    this.setupAudcodecBtn = setupAudcodecBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChannelPropBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChannelPropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is kept false here so the inflater returns the layout root and not the parent. That
    // root is what bind needs to search and cast.
    View root = inflater.inflate(R.layout.activity_channel_prop, parent, false);
    // A true attachToParent requires a non-null parent. The view is added with the layout
    // parameters the inflater produced from that parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChannelPropBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block to the error path below, skipping the
    // constructor. Execution only falls out of the block that way, because success returns from
    // inside it.
    missingId: {
      // Lookups run in a fixed order, so when several views are missing the exception reports the
      // earliest one. For example, a layout lacking both btn_close and chan_hidden reports
      // btn_close.
      id = R.id.bottom_sheet_actions;
      LinearLayout bottomSheetActions = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetActions == null) {
        break missingId;
      }

      id = R.id.btn_close;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_save;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      // The seven CheckBox lookups follow. If a view with one of these ids has a different type,
      // the implicit cast throws ClassCastException instead of breaking out.
      id = R.id.chan_classroom;
      CheckBox chanClassroom = ViewBindings.findChildViewById(rootView, id);
      if (chanClassroom == null) {
        break missingId;
      }

      id = R.id.chan_hidden;
      CheckBox chanHidden = ViewBindings.findChildViewById(rootView, id);
      if (chanHidden == null) {
        break missingId;
      }

      id = R.id.chan_noaudiorecord;
      CheckBox chanNoaudiorecord = ViewBindings.findChildViewById(rootView, id);
      if (chanNoaudiorecord == null) {
        break missingId;
      }

      id = R.id.chan_nointerrupt;
      CheckBox chanNointerrupt = ViewBindings.findChildViewById(rootView, id);
      if (chanNointerrupt == null) {
        break missingId;
      }

      id = R.id.chan_novoiceact;
      CheckBox chanNovoiceact = ViewBindings.findChildViewById(rootView, id);
      if (chanNovoiceact == null) {
        break missingId;
      }

      id = R.id.chan_oprecvonly;
      CheckBox chanOprecvonly = ViewBindings.findChildViewById(rootView, id);
      if (chanOprecvonly == null) {
        break missingId;
      }

      id = R.id.chan_permanent;
      CheckBox chanPermanent = ViewBindings.findChildViewById(rootView, id);
      if (chanPermanent == null) {
        break missingId;
      }

      // The six EditText ids have no underscore after chan, unlike the CheckBox ids above. Each
      // field name matches its id exactly.
      id = R.id.chandiskquota;
      EditText chandiskquota = ViewBindings.findChildViewById(rootView, id);
      if (chandiskquota == null) {
        break missingId;
      }

      id = R.id.chanmaxusers;
      EditText chanmaxusers = ViewBindings.findChildViewById(rootView, id);
      if (chanmaxusers == null) {
        break missingId;
      }

      id = R.id.channame;
      EditText channame = ViewBindings.findChildViewById(rootView, id);
      if (channame == null) {
        break missingId;
      }

      id = R.id.chanoppasswd;
      EditText chanoppasswd = ViewBindings.findChildViewById(rootView, id);
      if (chanoppasswd == null) {
        break missingId;
      }

      id = R.id.chanpasswd;
      EditText chanpasswd = ViewBindings.findChildViewById(rootView, id);
      if (chanpasswd == null) {
        break missingId;
      }

      id = R.id.chantopic;
      EditText chantopic = ViewBindings.findChildViewById(rootView, id);
      if (chantopic == null) {
        break missingId;
      }

      id = R.id.setup_audcodec_btn;
      Button setupAudcodecBtn = ViewBindings.findChildViewById(rootView, id);
      if (setupAudcodecBtn == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeeded.
      return new ActivityChannelPropBinding((LinearLayout) rootView, bottomSheetActions, btnClose,
          btnSave, chanClassroom, chanHidden, chanNoaudiorecord, chanNointerrupt, chanNovoiceact,
          chanOprecvonly, chanPermanent, chandiskquota, chanmaxusers, channame, chanoppasswd,
          chanpasswd, chantopic, setupAudcodecBtn);
    }
    // id still holds the id of the failed lookup, so the message names exactly one missing view
    // even if more are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
