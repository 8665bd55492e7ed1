/*
 * Gives callers typed, non-null references to the views of the activity_server_entry layout. The
 * inflate overloads turn that layout into a view tree and hand its root to bind, which looks up
 * each required child by id in a fixed sequence. If every lookup succeeds, bind passes the views
 * to the private constructor, which stores them in final fields. The first absent id ends binding
 * with a NullPointerException naming that id. Because bind is the only caller of the constructor,
 * an instance exists only with all views present, and getRoot returns the ScrollView at the top of
 * the tree.
 */
package dk.galbemex.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import dk.galbemex.gui.R;

public final class ActivityServerEntryBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. bind casts the view it receives to ScrollView, so a
   * layout whose root is another class fails with ClassCastException, and only after all child
   * lookups have passed.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Every public field is final and set once in the constructor from a lookup that bind has
   * already null-checked. Callers can therefore read any of them without null checks for the life
   * of the binding.
   */
  @NonNull
  public final TextInputEditText channelEdit;

  @NonNull
  public final TextView channelLabel;

  @NonNull
  public final TextInputLayout channelLayout;

  @NonNull
  public final TextInputEditText channelPasswordEdit;

  @NonNull
  public final TextView channelPasswordLabel;

  @NonNull
  public final TextInputLayout channelPasswordLayout;

  @NonNull
  public final Button copyJoincodeBtn;

  @NonNull
  public final TextView countryText;

  @NonNull
  public final CheckBox encryptedCheckbox;

  @NonNull
  public final TextInputEditText ipAddressEdit;

  @NonNull
  public final TextInputEditText joincodeEdit;

  @NonNull
  public final LinearLayout joincodeLayout;

  @NonNull
  public final LinearLayout joincodeSection;

  @NonNull
  public final TextView motdText;

  @NonNull
  public final TextInputEditText nicknameEdit;

  @NonNull
  public final TextInputEditText passwordEdit;

  @NonNull
  public final TextView prefTitleJoincode;

  @NonNull
  public final CheckBox rememberLastChannelCheckbox;

  @NonNull
  public final TextInputEditText serverNameEdit;

  @NonNull
  public final LinearLayout serverStatusSection;

  @NonNull
  public final TextInputEditText statusmsgEdit;

  @NonNull
  public final TextInputEditText tcpPortEdit;

  @NonNull
  public final TextView textJoincode;

  @NonNull
  public final TextInputEditText udpPortEdit;

  @NonNull
  public final TextView userCountText;

  @NonNull
  public final TextInputEditText usernameEdit;

  @NonNull
  public final CheckBox webLoginCheckbox;

  /**
   * Private, so bind is the only way to obtain an instance. Eleven parameters share the type
   * TextInputEditText, so swapping two of them in the call from bind would still compile yet wire
   * fields to the wrong views. Keep the argument order in bind matched to this list.
   */
  private ActivityServerEntryBinding(@NonNull ScrollView rootView,
      @NonNull TextInputEditText channelEdit, @NonNull TextView channelLabel,
      @NonNull TextInputLayout channelLayout, @NonNull TextInputEditText channelPasswordEdit,
      @NonNull TextView channelPasswordLabel, @NonNull TextInputLayout channelPasswordLayout,
      @NonNull Button copyJoincodeBtn, @NonNull TextView countryText,
      @NonNull CheckBox encryptedCheckbox, @NonNull TextInputEditText ipAddressEdit,
      @NonNull TextInputEditText joincodeEdit, @NonNull LinearLayout joincodeLayout,
      @NonNull LinearLayout joincodeSection, @NonNull TextView motdText,
      @NonNull TextInputEditText nicknameEdit, @NonNull TextInputEditText passwordEdit,
      @NonNull TextView prefTitleJoincode, @NonNull CheckBox rememberLastChannelCheckbox,
      @NonNull TextInputEditText serverNameEdit, @NonNull LinearLayout serverStatusSection,
      @NonNull TextInputEditText statusmsgEdit, @NonNull TextInputEditText tcpPortEdit,
      @NonNull TextView textJoincode, @NonNull TextInputEditText udpPortEdit,
      @NonNull TextView userCountText, @NonNull TextInputEditText usernameEdit,
      @NonNull CheckBox webLoginCheckbox) {
    this.rootView = rootView;
    this.channelEdit = channelEdit;
    this.channelLabel = channelLabel;
    this.channelLayout = channelLayout;
    this.channelPasswordEdit = channelPasswordEdit;
    this.channelPasswordLabel = channelPasswordLabel;
    this.channelPasswordLayout = channelPasswordLayout;
    this.copyJoincodeBtn = copyJoincodeBtn;
    this.countryText = countryText;
    this.encryptedCheckbox = encryptedCheckbox;
    this.ipAddressEdit = ipAddressEdit;
    this.joincodeEdit = joincodeEdit;
    this.joincodeLayout = joincodeLayout;
    this.joincodeSection = joincodeSection;
    this.motdText = motdText;
    this.nicknameEdit = nicknameEdit;
    this.passwordEdit = passwordEdit;
    this.prefTitleJoincode = prefTitleJoincode;
    this.rememberLastChannelCheckbox = rememberLastChannelCheckbox;
    this.serverNameEdit = serverNameEdit;
    this.serverStatusSection = serverStatusSection;
    this.statusmsgEdit = statusmsgEdit;
    this.tcpPortEdit = tcpPortEdit;
    this.textJoincode = textJoincode;
    this.udpPortEdit = udpPortEdit;
    this.userCountText = userCountText;
    this.usernameEdit = usernameEdit;
    this.webLoginCheckbox = webLoginCheckbox;
  }

  /**
   * Narrows the ViewBinding return type to ScrollView so callers get the root without a cast. It
   * is the same object bind received, not a parent.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attachment. With a null parent,
   * LayoutInflater does not turn the root's layout_ attributes into LayoutParams, so whoever later
   * adds the root to a container supplies them.
   */
  @NonNull
  public static ActivityServerEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When parent is given, LayoutInflater uses it to build LayoutParams for the root from the XML,
   * even though inflation never attaches. Attaching is done afterward with addView because
   * inflating with attachToRoot true would return parent instead of the layout's own root, which
   * bind needs.
   */
  @NonNull
  public static ActivityServerEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_server_entry, parent, false);
    // attachToParent true requires a non-null parent, or addView throws NullPointerException. The
    // root is added before bind runs, so if a required view is absent the exception is thrown
    // while the root is already inside parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also usable on a tree inflated elsewhere, provided it came from this layout. Each lookup
   * searches the children of rootView, not rootView itself, and returns null when a view is
   * absent.
   */
  @NonNull
  public static ActivityServerEntryBinding bind(@NonNull View rootView) {
    // On the first view not found, leave the block with its id for the error message.
    int id;
    missingId: {
      // Lookups run in this order, so when several views are absent the error names the earliest
      // one. For example, if both channel_label and web_login_checkbox are absent, the break at
      // channel_label fires first and the message names it.
      id = R.id.channel_edit;
      // The lookup's return type is inferred from this variable. A view with this id but of an
      // unrelated class throws ClassCastException at this assignment instead of reaching the null
      // check.
      TextInputEditText channelEdit = ViewBindings.findChildViewById(rootView, id);
      if (channelEdit == null) {
        break missingId;
      }

      id = R.id.channel_label;
      TextView channelLabel = ViewBindings.findChildViewById(rootView, id);
      if (channelLabel == null) {
        break missingId;
      }

      id = R.id.channel_layout;
      TextInputLayout channelLayout = ViewBindings.findChildViewById(rootView, id);
      if (channelLayout == null) {
        break missingId;
      }

      id = R.id.channel_password_edit;
      TextInputEditText channelPasswordEdit = ViewBindings.findChildViewById(rootView, id);
      if (channelPasswordEdit == null) {
        break missingId;
      }

      id = R.id.channel_password_label;
      TextView channelPasswordLabel = ViewBindings.findChildViewById(rootView, id);
      if (channelPasswordLabel == null) {
        break missingId;
      }

      id = R.id.channel_password_layout;
      TextInputLayout channelPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (channelPasswordLayout == null) {
        break missingId;
      }

      id = R.id.copy_joincode_btn;
      Button copyJoincodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (copyJoincodeBtn == null) {
        break missingId;
      }

      id = R.id.country_text;
      TextView countryText = ViewBindings.findChildViewById(rootView, id);
      if (countryText == null) {
        break missingId;
      }

      id = R.id.encrypted_checkbox;
      CheckBox encryptedCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (encryptedCheckbox == null) {
        break missingId;
      }

      id = R.id.ip_address_edit;
      TextInputEditText ipAddressEdit = ViewBindings.findChildViewById(rootView, id);
      if (ipAddressEdit == null) {
        break missingId;
      }

      id = R.id.joincode_edit;
      TextInputEditText joincodeEdit = ViewBindings.findChildViewById(rootView, id);
      if (joincodeEdit == null) {
        break missingId;
      }

      id = R.id.joincode_layout;
      LinearLayout joincodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (joincodeLayout == null) {
        break missingId;
      }

      // A view hidden through its visibility is still found here. Only removing the id from the
      // layout makes this check fail, and that fails the whole bind, not just this field.
      id = R.id.joincode_section;
      LinearLayout joincodeSection = ViewBindings.findChildViewById(rootView, id);
      if (joincodeSection == null) {
        break missingId;
      }

      id = R.id.motd_text;
      TextView motdText = ViewBindings.findChildViewById(rootView, id);
      if (motdText == null) {
        break missingId;
      }

      id = R.id.nickname_edit;
      TextInputEditText nicknameEdit = ViewBindings.findChildViewById(rootView, id);
      if (nicknameEdit == null) {
        break missingId;
      }

      id = R.id.password_edit;
      TextInputEditText passwordEdit = ViewBindings.findChildViewById(rootView, id);
      if (passwordEdit == null) {
        break missingId;
      }

      id = R.id.pref_title_joincode;
      TextView prefTitleJoincode = ViewBindings.findChildViewById(rootView, id);
      if (prefTitleJoincode == null) {
        break missingId;
      }

      id = R.id.remember_last_channel_checkbox;
      CheckBox rememberLastChannelCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (rememberLastChannelCheckbox == null) {
        break missingId;
      }

      id = R.id.server_name_edit;
      TextInputEditText serverNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (serverNameEdit == null) {
        break missingId;
      }

      id = R.id.server_status_section;
      LinearLayout serverStatusSection = ViewBindings.findChildViewById(rootView, id);
      if (serverStatusSection == null) {
        break missingId;
      }

      id = R.id.statusmsg_edit;
      TextInputEditText statusmsgEdit = ViewBindings.findChildViewById(rootView, id);
      if (statusmsgEdit == null) {
        break missingId;
      }

      id = R.id.tcp_port_edit;
      TextInputEditText tcpPortEdit = ViewBindings.findChildViewById(rootView, id);
      if (tcpPortEdit == null) {
        break missingId;
      }

      id = R.id.text_joincode;
      TextView textJoincode = ViewBindings.findChildViewById(rootView, id);
      if (textJoincode == null) {
        break missingId;
      }

      id = R.id.udp_port_edit;
      TextInputEditText udpPortEdit = ViewBindings.findChildViewById(rootView, id);
      if (udpPortEdit == null) {
        break missingId;
      }

      id = R.id.user_count_text;
      TextView userCountText = ViewBindings.findChildViewById(rootView, id);
      if (userCountText == null) {
        break missingId;
      }

      id = R.id.username_edit;
      TextInputEditText usernameEdit = ViewBindings.findChildViewById(rootView, id);
      if (usernameEdit == null) {
        break missingId;
      }

      // Last lookup in the sequence. A view added to the layout without a lookup here just gets no
      // field, while an id listed here but dropped from the layout makes bind fail.
      id = R.id.web_login_checkbox;
      CheckBox webLoginCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (webLoginCheckbox == null) {
        break missingId;
      }

      // Reached only after every lookup returned a view. The arguments follow the constructor's
      // parameter order, which is also the order the fields are declared.
      return new ActivityServerEntryBinding((ScrollView) rootView, channelEdit, channelLabel,
          channelLayout, channelPasswordEdit, channelPasswordLabel, channelPasswordLayout,
          copyJoincodeBtn, countryText, encryptedCheckbox, ipAddressEdit, joincodeEdit,
          joincodeLayout, joincodeSection, motdText, nicknameEdit, passwordEdit, prefTitleJoincode,
          rememberLastChannelCheckbox, serverNameEdit, serverStatusSection, statusmsgEdit,
          tcpPortEdit, textJoincode, udpPortEdit, userCountText, usernameEdit, webLoginCheckbox);
    }
    // Only a break reaches here, so id holds the first absent id. getResourceName turns it into
    // the full package:type/entry form, ending in id/channel_label for the example above, which is
    // more readable than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
