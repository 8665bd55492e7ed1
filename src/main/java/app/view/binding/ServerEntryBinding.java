/*
 * Holds typed references to the children of the activity_server_entry layout, so callers reach
 * each edit field, checkbox, button and status view without repeated lookups. Both inflate methods
 * create the hierarchy and hand its root to bind, and bind can also take a root the caller
 * inflated some other way. bind requires every listed child, including two it keeps no field for.
 * It builds the binding only when all of them are found, and otherwise throws with the resource
 * name of the first one missing. The root must be a ScrollView, and every field is final and set
 * once by the constructor.
 */
package app.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.util.ViewFinder;

import testing.mrido1.gui.R;

public final class ServerEntryBinding {
  public final TextInputEditText channelEdit;
  public final TextInputLayout channelLayout;
  public final TextInputEditText channelPasswordEdit;
  public final TextInputLayout channelPasswordLayout;
  public final Button copyJoincodeButton;
  public final TextView countryText;
  public final CheckBox encryptedCheckbox;
  public final TextInputEditText ipAddressEdit;
  public final TextInputEditText joincodeEdit;
  public final LinearLayout joincodeSection;
  public final TextView motdText;
  public final TextInputEditText nicknameEdit;
  public final TextInputEditText passwordEdit;
  public final CheckBox rememberLastChannelCheckbox;
  public final TextInputEditText serverNameEdit;
  public final LinearLayout serverStatusSection;
  public final TextInputEditText statusmsgEdit;
  public final TextInputEditText tcpPortEdit;
  public final TextInputEditText udpPortEdit;
  public final TextView userCountText;
  public final TextInputEditText usernameEdit;
  public final CheckBox webLoginCheckbox;

  /**
   * Root of the inflated hierarchy. bind casts the view it receives to ScrollView only in the
   * final constructor call, so a root of another class fails with ClassCastException after all 24
   * lookups succeed.
   */
  public final ScrollView rootView;

  /**
   * Stores the given views without checking any of them for null, so bind is the path that ensures
   * every field is non-null. Many neighbouring parameters share a type, such as the
   * TextInputEditText run, so a swapped argument would still compile and wire the wrong view to a
   * field.
   */
  public ServerEntryBinding(ScrollView rootView, TextInputEditText channelEdit,
      TextInputLayout channelLayout, TextInputEditText channelPasswordEdit,
      TextInputLayout channelPasswordLayout, Button copyJoincodeButton, TextView countryText,
      CheckBox encryptedCheckbox, TextInputEditText ipAddressEdit, TextInputEditText joincodeEdit,
      LinearLayout joincodeSection, TextView motdText, TextInputEditText nicknameEdit,
      TextInputEditText passwordEdit, CheckBox rememberLastChannelCheckbox,
      TextInputEditText serverNameEdit, LinearLayout serverStatusSection,
      TextInputEditText statusmsgEdit, TextInputEditText tcpPortEdit,
      TextInputEditText udpPortEdit, TextView userCountText, TextInputEditText usernameEdit,
      CheckBox webLoginCheckbox) {
    this.rootView = rootView;
    this.channelEdit = channelEdit;
    this.channelLayout = channelLayout;
    this.channelPasswordEdit = channelPasswordEdit;
    this.channelPasswordLayout = channelPasswordLayout;
    this.copyJoincodeButton = copyJoincodeButton;
    this.countryText = countryText;
    this.encryptedCheckbox = encryptedCheckbox;
    this.ipAddressEdit = ipAddressEdit;
    this.joincodeEdit = joincodeEdit;
    this.joincodeSection = joincodeSection;
    this.motdText = motdText;
    this.nicknameEdit = nicknameEdit;
    this.passwordEdit = passwordEdit;
    this.rememberLastChannelCheckbox = rememberLastChannelCheckbox;
    this.serverNameEdit = serverNameEdit;
    this.serverStatusSection = serverStatusSection;
    this.statusmsgEdit = statusmsgEdit;
    this.tcpPortEdit = tcpPortEdit;
    this.udpPortEdit = udpPortEdit;
    this.userCountText = userCountText;
    this.usernameEdit = usernameEdit;
    this.webLoginCheckbox = webLoginCheckbox;
  }

  /**
   * Inflates with no parent, so no container is available to build layout parameters for the root,
   * and the caller must attach the returned rootView itself.
   */
  public static ServerEntryBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ServerEntryBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false here. The parent is passed only so the inflater can build
    // layout parameters for the root. Attaching is done separately below so that bind always
    // receives the layout's own root rather than the parent that inflate would return when
    // attaching.
    View root = inflater.inflate(R.layout.activity_server_entry, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A null lookup result counts as missing. Lookups run in the order written, so when several
   * views are absent, only the earliest in this sequence is reported: with both channel_edit and
   * channel_layout gone, the message names channel_edit.
   */
  public static ServerEntryBinding bind(View rootView) {
    // Reassigned before each lookup, so after a break it holds the id of the view that was not
    // found, which the code after the block turns into a name.
    int id;
    // Every required child is looked up in turn; the first missing one leaves the block with its id.
    missingId: {
      id = R.id.channel_edit;
      TextInputEditText channelEdit = ViewFinder.findChildViewById(rootView, id);
      if (channelEdit == null) {
        break missingId;
      }

      id = R.id.channel_layout;
      TextInputLayout channelLayout = ViewFinder.findChildViewById(rootView, id);
      if (channelLayout == null) {
        break missingId;
      }

      id = R.id.channel_password_edit;
      TextInputEditText channelPasswordEdit = ViewFinder.findChildViewById(rootView, id);
      if (channelPasswordEdit == null) {
        break missingId;
      }

      id = R.id.channel_password_layout;
      TextInputLayout channelPasswordLayout = ViewFinder.findChildViewById(rootView, id);
      if (channelPasswordLayout == null) {
        break missingId;
      }

      id = R.id.copy_joincode_btn;
      Button copyJoincodeButton = ViewFinder.findChildViewById(rootView, id);
      if (copyJoincodeButton == null) {
        break missingId;
      }

      id = R.id.country_text;
      TextView countryText = ViewFinder.findChildViewById(rootView, id);
      if (countryText == null) {
        break missingId;
      }

      id = R.id.encrypted_checkbox;
      CheckBox encryptedCheckbox = ViewFinder.findChildViewById(rootView, id);
      if (encryptedCheckbox == null) {
        break missingId;
      }

      id = R.id.ip_address_edit;
      TextInputEditText ipAddressEdit = ViewFinder.findChildViewById(rootView, id);
      if (ipAddressEdit == null) {
        break missingId;
      }

      id = R.id.joincode_edit;
      TextInputEditText joincodeEdit = ViewFinder.findChildViewById(rootView, id);
      if (joincodeEdit == null) {
        break missingId;
      }

      // Required for bind to succeed even though no field keeps it. A layout without
      // joincode_layout makes every bind throw.
      id = R.id.joincode_layout;
      LinearLayout joincodeLayout = ViewFinder.findChildViewById(rootView, id);
      if (joincodeLayout == null) {
        break missingId;
      }

      id = R.id.joincode_section;
      LinearLayout joincodeSection = ViewFinder.findChildViewById(rootView, id);
      if (joincodeSection == null) {
        break missingId;
      }

      id = R.id.motd_text;
      TextView motdText = ViewFinder.findChildViewById(rootView, id);
      if (motdText == null) {
        break missingId;
      }

      id = R.id.nickname_edit;
      TextInputEditText nicknameEdit = ViewFinder.findChildViewById(rootView, id);
      if (nicknameEdit == null) {
        break missingId;
      }

      id = R.id.password_edit;
      TextInputEditText passwordEdit = ViewFinder.findChildViewById(rootView, id);
      if (passwordEdit == null) {
        break missingId;
      }

      // Like joincode_layout, this view must be present but is not exposed as a field.
      id = R.id.pref_title_joincode;
      TextView prefTitleJoincode = ViewFinder.findChildViewById(rootView, id);
      if (prefTitleJoincode == null) {
        break missingId;
      }

      id = R.id.remember_last_channel_checkbox;
      CheckBox rememberLastChannelCheckbox = ViewFinder.findChildViewById(rootView, id);
      if (rememberLastChannelCheckbox == null) {
        break missingId;
      }

      id = R.id.server_name_edit;
      TextInputEditText serverNameEdit = ViewFinder.findChildViewById(rootView, id);
      if (serverNameEdit == null) {
        break missingId;
      }

      id = R.id.server_status_section;
      LinearLayout serverStatusSection = ViewFinder.findChildViewById(rootView, id);
      if (serverStatusSection == null) {
        break missingId;
      }

      id = R.id.statusmsg_edit;
      TextInputEditText statusmsgEdit = ViewFinder.findChildViewById(rootView, id);
      if (statusmsgEdit == null) {
        break missingId;
      }

      id = R.id.tcp_port_edit;
      TextInputEditText tcpPortEdit = ViewFinder.findChildViewById(rootView, id);
      if (tcpPortEdit == null) {
        break missingId;
      }

      id = R.id.udp_port_edit;
      TextInputEditText udpPortEdit = ViewFinder.findChildViewById(rootView, id);
      if (udpPortEdit == null) {
        break missingId;
      }

      id = R.id.user_count_text;
      TextView userCountText = ViewFinder.findChildViewById(rootView, id);
      if (userCountText == null) {
        break missingId;
      }

      id = R.id.username_edit;
      TextInputEditText usernameEdit = ViewFinder.findChildViewById(rootView, id);
      if (usernameEdit == null) {
        break missingId;
      }

      id = R.id.web_login_checkbox;
      CheckBox webLoginCheckbox = ViewFinder.findChildViewById(rootView, id);
      if (webLoginCheckbox == null) {
        break missingId;
      }

      // Reached only when all 24 lookups above returned non-null.
      return new ServerEntryBinding((ScrollView) rootView, channelEdit, channelLayout,
          channelPasswordEdit, channelPasswordLayout, copyJoincodeButton, countryText,
          encryptedCheckbox, ipAddressEdit, joincodeEdit, joincodeSection, motdText, nicknameEdit,
          passwordEdit, rememberLastChannelCheckbox, serverNameEdit, serverStatusSection,
          statusmsgEdit, tcpPortEdit, udpPortEdit, userCountText, usernameEdit, webLoginCheckbox);
    }
    // getResourceName returns the name in package:type/entry form, so a missing channel_edit
    // yields a message ending in id/channel_edit.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
