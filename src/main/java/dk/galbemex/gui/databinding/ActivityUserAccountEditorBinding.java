/*
 * Binds the user account editor layout, whose ScrollView root must contain four text fields, a
 * RadioGroup, two RadioButtons and 22 CheckBoxes, each kept as a public final field. inflate
 * builds the tree and passes it to bind. bind resolves all 29 IDs one after another in a single
 * nested chain, in the same alphabetical order as the fields. It returns a binding only when every
 * lookup succeeds, handing the views to the private constructor by position; the first missing ID
 * stops the chain and is reported in a thrown NullPointerException.
 */
package dk.galbemex.gui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dk.galbemex.gui.R;

public final class ActivityUserAccountEditorBinding implements ViewBinding {
    /**
     * The root that bind received, cast to ScrollView; getRoot hands back this same object, so the
     * layout's top element must be a ScrollView for bind to succeed.
     */
    private final ScrollView rootView;

    /**
     * The four EditText fields are declared first, in alphabetical order with the other account
     * fields; like every view field here, each is assigned once in the constructor and is non-null
     * in any binding that bind returns.
     */
    public final EditText accountInitChan;

    public final EditText accountNote;

    /**
     * Like the other EditText fields, this one only exposes the view; the binding never reads or
     * sets its text.
     */
    public final EditText accountPassword;

    /**
     * bind looks up this group and the typeAdmin and typeDefault buttons each by its own ID and
     * does not check how they are nested, so each one is required on its own.
     */
    public final RadioGroup accountTypeGroup;

    public final EditText accountUsername;

    /**
     * First of 22 CheckBox fields named after right_ IDs; none is optional, so deleting any of
     * these boxes from the layout makes bind throw rather than leave a field null.
     */
    public final CheckBox rightBanUsers;

    public final CheckBox rightBroadcast;

    public final CheckBox rightCreateChan;

    /**
     * Like the other right_ boxes, its checked state is neither read nor set here; the binding
     * only hands the widget out.
     */
    public final CheckBox rightDownload;

    public final CheckBox rightKickUsers;

    public final CheckBox rightManageUsers;

    public final CheckBox rightModifyChan;

    public final CheckBox rightMoveUsers;

    public final CheckBox rightMultiLogin;

    public final CheckBox rightOperator;

    public final CheckBox rightSticky;

    public final CheckBox rightTextChannel;

    public final CheckBox rightTextUser;

    /**
     * rightTransmitDesktop and rightTransmitDesktopinput map to the distinct IDs
     * right_transmit_desktop and right_transmit_desktopinput; the shorter name sorts first, which
     * is the order both the constructor and bind follow.
     */
    public final CheckBox rightTransmitDesktop;

    public final CheckBox rightTransmitDesktopinput;

    /**
     * rightTransmitMediaAudio and rightTransmitMediaVideo are separate required boxes with their
     * own IDs, the 16th and 17th of the 22 CheckBox lookups.
     */
    public final CheckBox rightTransmitMediaAudio;

    public final CheckBox rightTransmitMediaVideo;

    public final CheckBox rightTransmitVideo;

    public final CheckBox rightTransmitVoice;

    public final CheckBox rightUpdateSrv;

    public final CheckBox rightUpload;

    /**
     * rightViewAll is the last CheckBox field and the last CheckBox argument; the two RadioButtons
     * follow it in the field list, the constructor and bind.
     */
    public final CheckBox rightViewAll;

    /**
     * The two RadioButtons come last in bind, so a layout missing only type_default passes 28
     * checks before failing on the 29th.
     */
    public final RadioButton typeAdmin;

    public final RadioButton typeDefault;

    /**
     * Every argument is positional and 22 of them share the CheckBox type, so swapping two in the
     * call from bind still compiles but binds a field to the wrong box; the parameter order must
     * match that call exactly.
     */
    private ActivityUserAccountEditorBinding(ScrollView rootView, EditText accountInitChan, EditText accountNote,
            EditText accountPassword, RadioGroup accountTypeGroup, EditText accountUsername, CheckBox rightBanUsers,
            CheckBox rightBroadcast, CheckBox rightCreateChan, CheckBox rightDownload, CheckBox rightKickUsers,
            CheckBox rightManageUsers, CheckBox rightModifyChan, CheckBox rightMoveUsers, CheckBox rightMultiLogin,
            CheckBox rightOperator, CheckBox rightSticky, CheckBox rightTextChannel, CheckBox rightTextUser,
            CheckBox rightTransmitDesktop, CheckBox rightTransmitDesktopinput, CheckBox rightTransmitMediaAudio,
            CheckBox rightTransmitMediaVideo, CheckBox rightTransmitVideo, CheckBox rightTransmitVoice,
            CheckBox rightUpdateSrv, CheckBox rightUpload, CheckBox rightViewAll, RadioButton typeAdmin,
            RadioButton typeDefault) {
        // Stores references only; no view is inspected or changed, so all checks happen earlier in
        // bind.
        this.rootView = rootView;
        this.accountInitChan = accountInitChan;
        this.accountNote = accountNote;
        this.accountPassword = accountPassword;
        this.accountTypeGroup = accountTypeGroup;
        this.accountUsername = accountUsername;
        this.rightBanUsers = rightBanUsers;
        this.rightBroadcast = rightBroadcast;
        this.rightCreateChan = rightCreateChan;
        this.rightDownload = rightDownload;
        this.rightKickUsers = rightKickUsers;
        this.rightManageUsers = rightManageUsers;
        this.rightModifyChan = rightModifyChan;
        this.rightMoveUsers = rightMoveUsers;
        this.rightMultiLogin = rightMultiLogin;
        this.rightOperator = rightOperator;
        this.rightSticky = rightSticky;
        this.rightTextChannel = rightTextChannel;
        this.rightTextUser = rightTextUser;
        this.rightTransmitDesktop = rightTransmitDesktop;
        this.rightTransmitDesktopinput = rightTransmitDesktopinput;
        this.rightTransmitMediaAudio = rightTransmitMediaAudio;
        this.rightTransmitMediaVideo = rightTransmitMediaVideo;
        this.rightTransmitVideo = rightTransmitVideo;
        this.rightTransmitVoice = rightTransmitVoice;
        this.rightUpdateSrv = rightUpdateSrv;
        this.rightUpload = rightUpload;
        this.rightViewAll = rightViewAll;
        this.typeAdmin = typeAdmin;
        this.typeDefault = typeDefault;
    }

    /**
     * Narrows ViewBinding's View return type to ScrollView and returns the same object bind was
     * given.
     */
    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment; the root then gets no layout parameters from a
     * parent.
     */
    public static ActivityUserAccountEditorBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityUserAccountEditorBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                                           boolean attachToParent) {
        // Passing false keeps inflate from attaching, so the parent, if any, only provides layout
        // parameters; the addView below does the attaching and throws NullPointerException if
        // attachToParent is true but parent is null.
        View root = inflater.inflate(R.layout.activity_user_account_editor, parent, false);
        // When attaching, the root is added with the one-argument addView, which places it after
        // the parent's existing children.
        if (attachToParent) {
            parent.addView(root);
        }
        // Views are resolved only after the root is attached, so a failing bind still leaves the
        // root added to the parent.
        return bind(root);
    }

    /**
     * Can also be called on a tree inflated elsewhere; rootView must be a ScrollView whose
     * descendants carry all 29 IDs, and on success no view is modified.
     */
    public static ActivityUserAccountEditorBinding bind(View rootView) {
        int id;
        // Each step stores the ID in id before looking it up, so when any null check fails, the
        // nested ifs fall out of this block and id names the first missing view; views later in
        // the chain are never looked up.
        missingId: {
            id = R.id.account_init_chan;
            // findChildViewById searches rootView's descendants; the assignment casts the result
            // to EditText, so a view with this ID of another class throws ClassCastException
            // instead of reaching the missing-view message.
            EditText accountInitChan = ViewBindings.findChildViewById(rootView, id);
            if (accountInitChan != null) {
                id = R.id.account_note;
                EditText accountNote = ViewBindings.findChildViewById(rootView, id);
                if (accountNote != null) {
                    id = R.id.account_password;
                    EditText accountPassword = ViewBindings.findChildViewById(rootView, id);
                    if (accountPassword != null) {
                        // The only RadioGroup lookup; it sits between account_password and
                        // account_username because the chain follows the alphabetical order of the
                        // fields.
                        id = R.id.account_type_group;
                        RadioGroup accountTypeGroup = ViewBindings.findChildViewById(rootView, id);
                        if (accountTypeGroup != null) {
                            // account_username is the last of the five non-CheckBox lookups before
                            // the rights, so a missing username view is reported before any
                            // CheckBox is searched for.
                            id = R.id.account_username;
                            EditText accountUsername = ViewBindings.findChildViewById(rootView, id);
                            if (accountUsername != null) {
                                // From here, 22 CheckBox lookups run back to back, each one
                                // nesting deeper; five views are already resolved at this point.
                                id = R.id.right_ban_users;
                                CheckBox rightBanUsers = ViewBindings.findChildViewById(rootView, id);
                                if (rightBanUsers != null) {
                                    id = R.id.right_broadcast;
                                    CheckBox rightBroadcast = ViewBindings.findChildViewById(rootView, id);
                                    if (rightBroadcast != null) {
                                        id = R.id.right_create_chan;
                                        CheckBox rightCreateChan = ViewBindings.findChildViewById(rootView, id);
                                        if (rightCreateChan != null) {
                                            id = R.id.right_download;
                                            CheckBox rightDownload = ViewBindings.findChildViewById(rootView, id);
                                            if (rightDownload != null) {
                                                id = R.id.right_kick_users;
                                                CheckBox rightKickUsers = ViewBindings.findChildViewById(rootView, id);
                                                if (rightKickUsers != null) {
                                                    id = R.id.right_manage_users;
                                                    CheckBox rightManageUsers = ViewBindings.findChildViewById(rootView, id);
                                                    if (rightManageUsers != null) {
                                                        id = R.id.right_modify_chan;
                                                        CheckBox rightModifyChan = ViewBindings.findChildViewById(rootView, id);
                                                        if (rightModifyChan != null) {
                                                            id = R.id.right_move_users;
                                                            CheckBox rightMoveUsers = ViewBindings.findChildViewById(rootView, id);
                                                            if (rightMoveUsers != null) {
                                                                id = R.id.right_multi_login;
                                                                CheckBox rightMultiLogin = ViewBindings.findChildViewById(rootView, id);
                                                                if (rightMultiLogin != null) {
                                                                    id = R.id.right_operator;
                                                                    CheckBox rightOperator = ViewBindings.findChildViewById(rootView, id);
                                                                    if (rightOperator != null) {
                                                                        // Worked case: with right_sticky absent, the 15
                                                                        // earlier lookups succeed, id is set here, the null
                                                                        // check below fails and the exception names
                                                                        // right_sticky; the 13 later views are not searched
                                                                        // for.
                                                                        id = R.id.right_sticky;
                                                                        CheckBox rightSticky = ViewBindings.findChildViewById(rootView, id);
                                                                        if (rightSticky != null) {
                                                                            id = R.id.right_text_channel;
                                                                            CheckBox rightTextChannel = ViewBindings.findChildViewById(rootView, id);
                                                                            if (rightTextChannel != null) {
                                                                                // right_text_channel and right_text_user are looked
                                                                                // up together; a missing right_text_user is reported
                                                                                // only if every view up to right_text_channel was
                                                                                // found.
                                                                                id = R.id.right_text_user;
                                                                                CheckBox rightTextUser = ViewBindings.findChildViewById(rootView, id);
                                                                                if (rightTextUser != null) {
                                                                                    // If the layout gives two boxes the same ID, only
                                                                                    // one of them is found for that field; bind checks
                                                                                    // presence, not uniqueness.
                                                                                    id = R.id.right_transmit_desktop;
                                                                                    CheckBox rightTransmitDesktop = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (rightTransmitDesktop != null) {
                                                                                        id = R.id.right_transmit_desktopinput;
                                                                                        CheckBox rightTransmitDesktopinput = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (rightTransmitDesktopinput != null) {
                                                                                            // right_transmit_media_audio sorts before
                                                                                            // right_transmit_media_video, and both sort before
                                                                                            // right_transmit_video; this fixes which one is
                                                                                            // reported when several of them are missing, since
                                                                                            // only the first is named.
                                                                                            id = R.id.right_transmit_media_audio;
                                                                                            CheckBox rightTransmitMediaAudio = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (rightTransmitMediaAudio != null) {
                                                                                                id = R.id.right_transmit_media_video;
                                                                                                CheckBox rightTransmitMediaVideo = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (rightTransmitMediaVideo != null) {
                                                                                                    id = R.id.right_transmit_video;
                                                                                                    CheckBox rightTransmitVideo = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (rightTransmitVideo != null) {
                                                                                                        id = R.id.right_transmit_voice;
                                                                                                        CheckBox rightTransmitVoice = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (rightTransmitVoice != null) {
                                                                                                            // right_update_srv is the 25th lookup; if it and
                                                                                                            // later views are missing, only right_update_srv is
                                                                                                            // named, because the chain stops at the first null.
                                                                                                            id = R.id.right_update_srv;
                                                                                                            CheckBox rightUpdateSrv = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (rightUpdateSrv != null) {
                                                                                                                // If right_upload alone is missing, 25 lookups have
                                                                                                                // succeeded by now and the exception message ends in
                                                                                                                // id/right_upload.
                                                                                                                id = R.id.right_upload;
                                                                                                                CheckBox rightUpload = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (rightUpload != null) {
                                                                                                                    // right_view_all is the last CheckBox; once it
                                                                                                                    // passes, only the two RadioButtons remain.
                                                                                                                    id = R.id.right_view_all;
                                                                                                                    CheckBox rightViewAll = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (rightViewAll != null) {
                                                                                                                        // typeAdmin and typeDefault are fetched as
                                                                                                                        // RadioButton, so if either ID belongs to a CheckBox
                                                                                                                        // instead, the assignment throws ClassCastException.
                                                                                                                        id = R.id.type_admin;
                                                                                                                        RadioButton typeAdmin = ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (typeAdmin != null) {
                                                                                                                            // Final lookup; when it fails, no binding is
                                                                                                                            // returned and the 28 views found so far are not
                                                                                                                            // kept.
                                                                                                                            id = R.id.type_default;
                                                                                                                            RadioButton typeDefault = ViewBindings.findChildViewById(rootView, id);
                                                                                                                            if (typeDefault != null) {
                                                                                                                                // Reached only when all 29 lookups found a view; the
                                                                                                                                // ScrollView cast throws ClassCastException for any
                                                                                                                                // other root, and the arguments follow the
                                                                                                                                // constructor's order one for one.
                                                                                                                                return new ActivityUserAccountEditorBinding((ScrollView) rootView,
                                                                                                                                        accountInitChan,
                                                                                                                                        accountNote,
                                                                                                                                        accountPassword,
                                                                                                                                        accountTypeGroup,
                                                                                                                                        accountUsername,
                                                                                                                                        rightBanUsers,
                                                                                                                                        rightBroadcast,
                                                                                                                                        rightCreateChan,
                                                                                                                                        rightDownload,
                                                                                                                                        rightKickUsers,
                                                                                                                                        rightManageUsers,
                                                                                                                                        rightModifyChan,
                                                                                                                                        rightMoveUsers,
                                                                                                                                        rightMultiLogin,
                                                                                                                                        rightOperator,
                                                                                                                                        rightSticky,
                                                                                                                                        rightTextChannel,
                                                                                                                                        rightTextUser,
                                                                                                                                        rightTransmitDesktop,
                                                                                                                                        rightTransmitDesktopinput,
                                                                                                                                        rightTransmitMediaAudio,
                                                                                                                                        rightTransmitMediaVideo,
                                                                                                                                        rightTransmitVideo,
                                                                                                                                        rightTransmitVoice,
                                                                                                                                        rightUpdateSrv,
                                                                                                                                        rightUpload,
                                                                                                                                        rightViewAll,
                                                                                                                                        typeAdmin,
                                                                                                                                        typeDefault);
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the failing int ID into a package:type/entry string, so the
        // message reads as the layout ID's name rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        // Missing views surface as NullPointerException, an unchecked exception, so callers of
        // inflate or bind see it unless they catch it.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
