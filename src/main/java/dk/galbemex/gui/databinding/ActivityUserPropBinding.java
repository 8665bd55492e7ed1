/*
 * Holds typed references to the views of the activity_user_prop layout, so callers reach each one
 * through a field instead of looking it up by id. The layout is a LinearLayout root with three
 * buttons, eight text labels, twenty switches and two seek bars. inflate creates the layout and
 * hands its root to bind. bind finds every required child by id and passes them all at once to the
 * private constructor. It either returns an object with every field set or throws, so a
 * constructed instance never holds a null view.
 */
package dk.galbemex.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.galbemex.gui.R;

public final class ActivityUserPropBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot; typed LinearLayout because bind casts the view it
   * was given to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final Button defMfVolBtn;

  @NonNull
  public final Button defVoiceVolBtn;

  @NonNull
  public final TextView mediaVolLabel;

  @NonNull
  public final TextView userClientname;

  @NonNull
  public final TextView userIpaddress;

  /**
   * Each SwitchCompat field refers to one switch in the layout; this class only holds the
   * reference, and reading or changing the checked state is left to callers.
   */
  @NonNull
  public final SwitchCompat userMutemediaSwitch;

  @NonNull
  public final SwitchCompat userMutevoiceSwitch;

  @NonNull
  public final TextView userNickname;

  @NonNull
  public final TextView userStatusmsg;

  @NonNull
  public final SwitchCompat userSubscribebcastmsgSwitch;

  @NonNull
  public final SwitchCompat userSubscribechanmsgSwitch;

  @NonNull
  public final SwitchCompat userSubscribedeskSwitch;

  @NonNull
  public final SwitchCompat userSubscribeinterceptchanmsgSwitch;

  @NonNull
  public final SwitchCompat userSubscribeinterceptdeskSwitch;

  @NonNull
  public final SwitchCompat userSubscribeinterceptmediaSwitch;

  @NonNull
  public final SwitchCompat userSubscribeintercepttxtmsgSwitch;

  @NonNull
  public final SwitchCompat userSubscribeinterceptvidSwitch;

  @NonNull
  public final SwitchCompat userSubscribeinterceptvoiceSwitch;

  @NonNull
  public final SwitchCompat userSubscribemediaSwitch;

  @NonNull
  public final SwitchCompat userSubscribetxtmsgSwitch;

  @NonNull
  public final SwitchCompat userSubscribevidSwitch;

  @NonNull
  public final SwitchCompat userSubscribevoiceSwitch;

  @NonNull
  public final SwitchCompat userTransmitchanmsgSwitch;

  @NonNull
  public final SwitchCompat userTransmitdeskSwitch;

  @NonNull
  public final SwitchCompat userTransmitmediaSwitch;

  @NonNull
  public final SwitchCompat userTransmitvidSwitch;

  @NonNull
  public final SwitchCompat userTransmitvoiceSwitch;

  @NonNull
  public final TextView userUserid;

  @NonNull
  public final TextView userUsername;

  /**
   * The SeekBar fields are held like the others, and their range and progress come from the layout
   * or from callers, not from this class.
   */
  @NonNull
  public final SeekBar userVolMediaSeekBar;

  @NonNull
  public final SeekBar userVolVoiceSeekBar;

  @NonNull
  public final TextView voiceVolLabel;

  /**
   * Private, so bind is the only way to build an instance, and it stores each argument unchanged
   * with no checks of its own, relying on bind having verified every view. Argument order must
   * match the call in bind exactly: with 20 SwitchCompat and 8 TextView parameters, swapping two
   * of the same type would still compile but bind a field to the wrong view.
   */
  private ActivityUserPropBinding(@NonNull LinearLayout rootView, @NonNull Button btnClose,
      @NonNull Button defMfVolBtn, @NonNull Button defVoiceVolBtn, @NonNull TextView mediaVolLabel,
      @NonNull TextView userClientname, @NonNull TextView userIpaddress,
      @NonNull SwitchCompat userMutemediaSwitch, @NonNull SwitchCompat userMutevoiceSwitch,
      @NonNull TextView userNickname, @NonNull TextView userStatusmsg,
      @NonNull SwitchCompat userSubscribebcastmsgSwitch,
      @NonNull SwitchCompat userSubscribechanmsgSwitch,
      @NonNull SwitchCompat userSubscribedeskSwitch,
      @NonNull SwitchCompat userSubscribeinterceptchanmsgSwitch,
      @NonNull SwitchCompat userSubscribeinterceptdeskSwitch,
      @NonNull SwitchCompat userSubscribeinterceptmediaSwitch,
      @NonNull SwitchCompat userSubscribeintercepttxtmsgSwitch,
      @NonNull SwitchCompat userSubscribeinterceptvidSwitch,
      @NonNull SwitchCompat userSubscribeinterceptvoiceSwitch,
      @NonNull SwitchCompat userSubscribemediaSwitch, @NonNull SwitchCompat userSubscribetxtmsgSwitch,
      @NonNull SwitchCompat userSubscribevidSwitch, @NonNull SwitchCompat userSubscribevoiceSwitch,
      @NonNull SwitchCompat userTransmitchanmsgSwitch, @NonNull SwitchCompat userTransmitdeskSwitch,
      @NonNull SwitchCompat userTransmitmediaSwitch, @NonNull SwitchCompat userTransmitvidSwitch,
      @NonNull SwitchCompat userTransmitvoiceSwitch, @NonNull TextView userUserid,
      @NonNull TextView userUsername, @NonNull SeekBar userVolMediaSeekBar,
      @NonNull SeekBar userVolVoiceSeekBar, @NonNull TextView voiceVolLabel) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.defMfVolBtn = defMfVolBtn;
    this.defVoiceVolBtn = defVoiceVolBtn;
    this.mediaVolLabel = mediaVolLabel;
    this.userClientname = userClientname;
    this.userIpaddress = userIpaddress;
    this.userMutemediaSwitch = userMutemediaSwitch;
    this.userMutevoiceSwitch = userMutevoiceSwitch;
    this.userNickname = userNickname;
    this.userStatusmsg = userStatusmsg;
    this.userSubscribebcastmsgSwitch = userSubscribebcastmsgSwitch;
    this.userSubscribechanmsgSwitch = userSubscribechanmsgSwitch;
    this.userSubscribedeskSwitch = userSubscribedeskSwitch;
    this.userSubscribeinterceptchanmsgSwitch = userSubscribeinterceptchanmsgSwitch;
    this.userSubscribeinterceptdeskSwitch = userSubscribeinterceptdeskSwitch;
    this.userSubscribeinterceptmediaSwitch = userSubscribeinterceptmediaSwitch;
    this.userSubscribeintercepttxtmsgSwitch = userSubscribeintercepttxtmsgSwitch;
    this.userSubscribeinterceptvidSwitch = userSubscribeinterceptvidSwitch;
    this.userSubscribeinterceptvoiceSwitch = userSubscribeinterceptvoiceSwitch;
    this.userSubscribemediaSwitch = userSubscribemediaSwitch;
    this.userSubscribetxtmsgSwitch = userSubscribetxtmsgSwitch;
    this.userSubscribevidSwitch = userSubscribevidSwitch;
    this.userSubscribevoiceSwitch = userSubscribevoiceSwitch;
    this.userTransmitchanmsgSwitch = userTransmitchanmsgSwitch;
    this.userTransmitdeskSwitch = userTransmitdeskSwitch;
    this.userTransmitmediaSwitch = userTransmitmediaSwitch;
    this.userTransmitvidSwitch = userTransmitvidSwitch;
    this.userTransmitvoiceSwitch = userTransmitvoiceSwitch;
    this.userUserid = userUserid;
    this.userUsername = userUsername;
    this.userVolMediaSeekBar = userVolMediaSeekBar;
    this.userVolVoiceSeekBar = userVolVoiceSeekBar;
    this.voiceVolLabel = voiceVolLabel;
  }

  /**
   * Satisfies ViewBinding with a narrower LinearLayout return type, so callers get the concrete
   * layout class without casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and attachToParent false, so the returned root has no parent and gets
   * no layout params from one; the caller must place it, for example by passing getRoot() to
   * setContentView.
   */
  @NonNull
  public static ActivityUserPropBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, because attaching calls parent.addView
   * directly.
   */
  @NonNull
  public static ActivityUserPropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout's own root rather than parent, while a
    // non-null parent can still supply layout params; attaching happens separately just below.
    View root = inflater.inflate(R.layout.activity_user_prop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root is attached, so if a required view is missing, the exception is
    // thrown with the root already added to parent.
    return bind(root);
  }

  /**
   * Works on any view that already holds this layout, not only one made by inflate. rootView must
   * be a LinearLayout, or the cast at the end throws ClassCastException after every lookup has
   * succeeded.
   */
  @NonNull
  public static ActivityUserPropBinding bind(@NonNull View rootView) {
    // The first view that is not found leaves the block with its id for the error message.
    int id;
    // Views are checked in the same order as the constructor parameters, and only the first
    // missing one is reported: if both btn_close and voice_vol_label are absent, the message names
    // btn_close.
    missingId: {
      id = R.id.btn_close;
      // findChildViewById returns null when no view under rootView has the id. Its generic result
      // is inferred from the variable type, so a view of a different class with this id fails with
      // ClassCastException here rather than producing null.
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.defMfVolBtn;
      Button defMfVolBtn = ViewBindings.findChildViewById(rootView, id);
      if (defMfVolBtn == null) {
        break missingId;
      }

      id = R.id.defVoiceVolBtn;
      Button defVoiceVolBtn = ViewBindings.findChildViewById(rootView, id);
      if (defVoiceVolBtn == null) {
        break missingId;
      }

      id = R.id.media_vol_label;
      TextView mediaVolLabel = ViewBindings.findChildViewById(rootView, id);
      if (mediaVolLabel == null) {
        break missingId;
      }

      id = R.id.user_clientname;
      TextView userClientname = ViewBindings.findChildViewById(rootView, id);
      if (userClientname == null) {
        break missingId;
      }

      id = R.id.user_ipaddress;
      TextView userIpaddress = ViewBindings.findChildViewById(rootView, id);
      if (userIpaddress == null) {
        break missingId;
      }

      id = R.id.user_mutemediaSwitch;
      SwitchCompat userMutemediaSwitch = ViewBindings.findChildViewById(rootView, id);
      if (userMutemediaSwitch == null) {
        break missingId;
      }

      id = R.id.user_mutevoiceSwitch;
      SwitchCompat userMutevoiceSwitch = ViewBindings.findChildViewById(rootView, id);
      if (userMutevoiceSwitch == null) {
        break missingId;
      }

      id = R.id.user_nickname;
      TextView userNickname = ViewBindings.findChildViewById(rootView, id);
      if (userNickname == null) {
        break missingId;
      }

      id = R.id.user_statusmsg;
      TextView userStatusmsg = ViewBindings.findChildViewById(rootView, id);
      if (userStatusmsg == null) {
        break missingId;
      }

      id = R.id.user_subscribebcastmsgSwitch;
      SwitchCompat userSubscribebcastmsgSwitch = ViewBindings.findChildViewById(rootView, id);
      if (userSubscribebcastmsgSwitch == null) {
        break missingId;
      }

      id = R.id.user_subscribechanmsgSwitch;
      SwitchCompat userSubscribechanmsgSwitch = ViewBindings.findChildViewById(rootView, id);
      if (userSubscribechanmsgSwitch == null) {
        break missingId;
      }

      id = R.id.user_subscribedeskSwitch;
      SwitchCompat userSubscribedeskSwitch = ViewBindings.findChildViewById(rootView, id);
      if (userSubscribedeskSwitch == null) {
        break missingId;
      }

      id = R.id.user_subscribeinterceptchanmsgSwitch;
      SwitchCompat userSubscribeinterceptchanmsgSwitch = ViewBindings.findChildViewById(rootView, id);
      if (userSubscribeinterceptchanmsgSwitch == null) {
        break missingId;
      }

      id = R.id.user_subscribeinterceptdeskSwitch;
      SwitchCompat userSubscribeinterceptdeskSwitch = ViewBindings.findChildViewById(rootView, id);
      if (userSubscribeinterceptdeskSwitch == null) {
        break missingId;
      }

      id = R.id.user_subscribeinterceptmediaSwitch;
      SwitchCompat userSubscribeinterceptmediaSwitch = ViewBindings.findChildViewById(rootView, id);
      if (userSubscribeinterceptmediaSwitch == null) {
        break missingId;
      }

      id = R.id.user_subscribeintercepttxtmsgSwitch;
      SwitchCompat userSubscribeintercepttxtmsgSwitch = ViewBindings.findChildViewById(rootView, id);
      if (userSubscribeintercepttxtmsgSwitch == null) {
        break missingId;
      }

      id = R.id.user_subscribeinterceptvidSwitch;
      SwitchCompat userSubscribeinterceptvidSwitch = ViewBindings.findChildViewById(rootView, id);
      if (userSubscribeinterceptvidSwitch == null) {
        break missingId;
      }

      id = R.id.user_subscribeinterceptvoiceSwitch;
      SwitchCompat userSubscribeinterceptvoiceSwitch = ViewBindings.findChildViewById(rootView, id);
      if (userSubscribeinterceptvoiceSwitch == null) {
        break missingId;
      }

      id = R.id.user_subscribemediaSwitch;
      SwitchCompat userSubscribemediaSwitch = ViewBindings.findChildViewById(rootView, id);
      if (userSubscribemediaSwitch == null) {
        break missingId;
      }

      id = R.id.user_subscribetxtmsgSwitch;
      SwitchCompat userSubscribetxtmsgSwitch = ViewBindings.findChildViewById(rootView, id);
      if (userSubscribetxtmsgSwitch == null) {
        break missingId;
      }

      id = R.id.user_subscribevidSwitch;
      SwitchCompat userSubscribevidSwitch = ViewBindings.findChildViewById(rootView, id);
      if (userSubscribevidSwitch == null) {
        break missingId;
      }

      id = R.id.user_subscribevoiceSwitch;
      SwitchCompat userSubscribevoiceSwitch = ViewBindings.findChildViewById(rootView, id);
      if (userSubscribevoiceSwitch == null) {
        break missingId;
      }

      id = R.id.user_transmitchanmsgSwitch;
      SwitchCompat userTransmitchanmsgSwitch = ViewBindings.findChildViewById(rootView, id);
      if (userTransmitchanmsgSwitch == null) {
        break missingId;
      }

      id = R.id.user_transmitdeskSwitch;
      SwitchCompat userTransmitdeskSwitch = ViewBindings.findChildViewById(rootView, id);
      if (userTransmitdeskSwitch == null) {
        break missingId;
      }

      id = R.id.user_transmitmediaSwitch;
      SwitchCompat userTransmitmediaSwitch = ViewBindings.findChildViewById(rootView, id);
      if (userTransmitmediaSwitch == null) {
        break missingId;
      }

      id = R.id.user_transmitvidSwitch;
      SwitchCompat userTransmitvidSwitch = ViewBindings.findChildViewById(rootView, id);
      if (userTransmitvidSwitch == null) {
        break missingId;
      }

      id = R.id.user_transmitvoiceSwitch;
      SwitchCompat userTransmitvoiceSwitch = ViewBindings.findChildViewById(rootView, id);
      if (userTransmitvoiceSwitch == null) {
        break missingId;
      }

      id = R.id.user_userid;
      TextView userUserid = ViewBindings.findChildViewById(rootView, id);
      if (userUserid == null) {
        break missingId;
      }

      id = R.id.user_username;
      TextView userUsername = ViewBindings.findChildViewById(rootView, id);
      if (userUsername == null) {
        break missingId;
      }

      id = R.id.user_vol_mediaSeekBar;
      SeekBar userVolMediaSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (userVolMediaSeekBar == null) {
        break missingId;
      }

      id = R.id.user_vol_voiceSeekBar;
      SeekBar userVolVoiceSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (userVolVoiceSeekBar == null) {
        break missingId;
      }

      id = R.id.voice_vol_label;
      TextView voiceVolLabel = ViewBindings.findChildViewById(rootView, id);
      if (voiceVolLabel == null) {
        break missingId;
      }

      // Reached only when all 33 lookups returned a view; the cast to LinearLayout is the only
      // check on the type of rootView itself.
      return new ActivityUserPropBinding((LinearLayout) rootView, btnClose, defMfVolBtn,
          defVoiceVolBtn, mediaVolLabel, userClientname, userIpaddress, userMutemediaSwitch,
          userMutevoiceSwitch, userNickname, userStatusmsg, userSubscribebcastmsgSwitch,
          userSubscribechanmsgSwitch, userSubscribedeskSwitch, userSubscribeinterceptchanmsgSwitch,
          userSubscribeinterceptdeskSwitch, userSubscribeinterceptmediaSwitch,
          userSubscribeintercepttxtmsgSwitch, userSubscribeinterceptvidSwitch,
          userSubscribeinterceptvoiceSwitch, userSubscribemediaSwitch, userSubscribetxtmsgSwitch,
          userSubscribevidSwitch, userSubscribevoiceSwitch, userTransmitchanmsgSwitch,
          userTransmitdeskSwitch, userTransmitmediaSwitch, userTransmitvidSwitch,
          userTransmitvoiceSwitch, userUserid, userUsername, userVolMediaSeekBar,
          userVolVoiceSeekBar, voiceVolLabel);
    }
    // getResourceName turns the int id into its name in package:id/entry form, ending in btn_close
    // for the first check, so the message names the view instead of showing a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means callers of bind and inflate never receive a
    // partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
