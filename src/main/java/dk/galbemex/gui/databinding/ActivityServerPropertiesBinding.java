/*
 * Binds the views of the activity_server_properties layout. inflate turns the layout into a view
 * tree and passes its root to bind, which looks up each required child by id in a fixed sequence.
 * When all are present, bind builds an instance whose final public fields hold them; otherwise it
 * throws a NullPointerException naming the first id it could not find. The private constructor is
 * reached only from bind, so no instance exists with an absent view, and getRoot returns the
 * ScrollView root.
 */
package dk.galbemex.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.galbemex.gui.R;

public final class ActivityServerPropertiesBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts its argument to ScrollView, so a layout with another root
   * class throws ClassCastException, but only after every child lookup has passed.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Fields reference the views themselves, so reading text or checked state through them gives the
   * current on-screen value. Each is final and never null after bind.
   */
  @NonNull
  public final CheckBox autoSave;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final EditText loginDelay;

  @NonNull
  public final EditText maxDesktopTx;

  @NonNull
  public final EditText maxLoginAttempts;

  @NonNull
  public final EditText maxLoginsPerIp;

  @NonNull
  public final EditText maxMediaTx;

  @NonNull
  public final EditText maxTotalTx;

  @NonNull
  public final EditText maxUsers;

  @NonNull
  public final EditText maxVideoTx;

  @NonNull
  public final EditText maxVoiceTx;

  @NonNull
  public final Button saveServerPropBtn;

  @NonNull
  public final Button serverLogEventsBtn;

  @NonNull
  public final TextView serverLogEventsSummary;

  @NonNull
  public final EditText serverMotd;

  @NonNull
  public final EditText serverName;

  @NonNull
  public final TextView serverVersion;

  @NonNull
  public final EditText tcpPort;

  @NonNull
  public final EditText udpPort;

  @NonNull
  public final EditText userTimeout;

  /**
   * Fourteen parameters are EditText and three are Button, so a swapped argument in bind compiles
   * silently and attaches a field to the wrong view. Keep the call in bind in this parameter
   * order.
   */
  private ActivityServerPropertiesBinding(@NonNull ScrollView rootView, @NonNull CheckBox autoSave,
      @NonNull Button btnClose, @NonNull EditText loginDelay, @NonNull EditText maxDesktopTx,
      @NonNull EditText maxLoginAttempts, @NonNull EditText maxLoginsPerIp,
      @NonNull EditText maxMediaTx, @NonNull EditText maxTotalTx, @NonNull EditText maxUsers,
      @NonNull EditText maxVideoTx, @NonNull EditText maxVoiceTx, @NonNull Button saveServerPropBtn,
      @NonNull Button serverLogEventsBtn, @NonNull TextView serverLogEventsSummary,
      @NonNull EditText serverMotd, @NonNull EditText serverName, @NonNull TextView serverVersion,
      @NonNull EditText tcpPort, @NonNull EditText udpPort, @NonNull EditText userTimeout) {
    this.rootView = rootView;
    this.autoSave = autoSave;
    this.btnClose = btnClose;
    this.loginDelay = loginDelay;
    this.maxDesktopTx = maxDesktopTx;
    this.maxLoginAttempts = maxLoginAttempts;
    this.maxLoginsPerIp = maxLoginsPerIp;
    this.maxMediaTx = maxMediaTx;
    this.maxTotalTx = maxTotalTx;
    this.maxUsers = maxUsers;
    this.maxVideoTx = maxVideoTx;
    this.maxVoiceTx = maxVoiceTx;
    this.saveServerPropBtn = saveServerPropBtn;
    this.serverLogEventsBtn = serverLogEventsBtn;
    this.serverLogEventsSummary = serverLogEventsSummary;
    this.serverMotd = serverMotd;
    this.serverName = serverName;
    this.serverVersion = serverVersion;
    this.tcpPort = tcpPort;
    this.udpPort = udpPort;
    this.userTimeout = userTimeout;
  }

  /**
   * Narrower return type than ViewBinding declares, so callers receive the ScrollView without
   * casting. It is the very view bind was given.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflating with no parent and no attachment, so no container's LayoutParams are
   * generated for the root.
   */
  @NonNull
  public static ActivityServerPropertiesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityServerPropertiesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, because attachToRoot true would return parent rather than the
    // layout's root that bind must receive. parent is still passed so LayoutParams come from the
    // XML.
    View root = inflater.inflate(R.layout.activity_server_properties, parent, false);
    // attachToParent true with a null parent makes addView throw NullPointerException. An absent
    // child view is detected only after the root has been added.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityServerPropertiesBinding bind(@NonNull View rootView) {
    // On the first view not found, leave the block with its id for the error message.
    int id;
    missingId: {
      // Lookups run in this order, so if both btn_close and user_timeout are absent, the message
      // names btn_close, the earlier of the two.
      id = R.id.auto_save;
      // A view with this id of a class other than CheckBox throws ClassCastException at this
      // assignment rather than reaching the null check.
      CheckBox autoSave = ViewBindings.findChildViewById(rootView, id);
      if (autoSave == null) {
        break missingId;
      }

      id = R.id.btn_close;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.login_delay;
      EditText loginDelay = ViewBindings.findChildViewById(rootView, id);
      if (loginDelay == null) {
        break missingId;
      }

      id = R.id.max_desktop_tx;
      EditText maxDesktopTx = ViewBindings.findChildViewById(rootView, id);
      if (maxDesktopTx == null) {
        break missingId;
      }

      id = R.id.max_login_attempts;
      EditText maxLoginAttempts = ViewBindings.findChildViewById(rootView, id);
      if (maxLoginAttempts == null) {
        break missingId;
      }

      id = R.id.max_logins_per_ip;
      EditText maxLoginsPerIp = ViewBindings.findChildViewById(rootView, id);
      if (maxLoginsPerIp == null) {
        break missingId;
      }

      id = R.id.max_media_tx;
      EditText maxMediaTx = ViewBindings.findChildViewById(rootView, id);
      if (maxMediaTx == null) {
        break missingId;
      }

      id = R.id.max_total_tx;
      EditText maxTotalTx = ViewBindings.findChildViewById(rootView, id);
      if (maxTotalTx == null) {
        break missingId;
      }

      id = R.id.max_users;
      EditText maxUsers = ViewBindings.findChildViewById(rootView, id);
      if (maxUsers == null) {
        break missingId;
      }

      id = R.id.max_video_tx;
      EditText maxVideoTx = ViewBindings.findChildViewById(rootView, id);
      if (maxVideoTx == null) {
        break missingId;
      }

      id = R.id.max_voice_tx;
      EditText maxVoiceTx = ViewBindings.findChildViewById(rootView, id);
      if (maxVoiceTx == null) {
        break missingId;
      }

      id = R.id.save_server_prop_btn;
      Button saveServerPropBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveServerPropBtn == null) {
        break missingId;
      }

      id = R.id.server_log_events_btn;
      Button serverLogEventsBtn = ViewBindings.findChildViewById(rootView, id);
      if (serverLogEventsBtn == null) {
        break missingId;
      }

      id = R.id.server_log_events_summary;
      TextView serverLogEventsSummary = ViewBindings.findChildViewById(rootView, id);
      if (serverLogEventsSummary == null) {
        break missingId;
      }

      id = R.id.server_motd;
      EditText serverMotd = ViewBindings.findChildViewById(rootView, id);
      if (serverMotd == null) {
        break missingId;
      }

      id = R.id.server_name;
      EditText serverName = ViewBindings.findChildViewById(rootView, id);
      if (serverName == null) {
        break missingId;
      }

      id = R.id.server_version;
      // A view of a class outside the TextView hierarchy under this id breaks bind with
      // ClassCastException. An EditText would still pass, since it extends TextView.
      TextView serverVersion = ViewBindings.findChildViewById(rootView, id);
      if (serverVersion == null) {
        break missingId;
      }

      id = R.id.tcp_port;
      EditText tcpPort = ViewBindings.findChildViewById(rootView, id);
      if (tcpPort == null) {
        break missingId;
      }

      id = R.id.udp_port;
      EditText udpPort = ViewBindings.findChildViewById(rootView, id);
      if (udpPort == null) {
        break missingId;
      }

      id = R.id.user_timeout;
      EditText userTimeout = ViewBindings.findChildViewById(rootView, id);
      if (userTimeout == null) {
        break missingId;
      }

      // Reached only once every lookup returned a view. The arguments follow the constructor's
      // parameter order, which matches the field declaration order.
      return new ActivityServerPropertiesBinding((ScrollView) rootView, autoSave, btnClose,
          loginDelay, maxDesktopTx, maxLoginAttempts, maxLoginsPerIp, maxMediaTx, maxTotalTx,
          maxUsers, maxVideoTx, maxVoiceTx, saveServerPropBtn, serverLogEventsBtn,
          serverLogEventsSummary, serverMotd, serverName, serverVersion, tcpPort, udpPort,
          userTimeout);
    }
    // Only a break leads here, so id is the first absent id. getResourceName renders it as
    // package:type/entry, such as a name ending in id/btn_close for the example above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
