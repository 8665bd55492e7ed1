/*
 * Bottom sheet that shows one user's properties and lets the viewer change that user's volume,
 * mute, subscription, intercept and transmit settings. newInstance stores the user id and profile
 * id as arguments, and onCreate reads them back. onViewCreated creates the ServiceBinding. On its
 * first run onStart binds the service, and the user is loaded in onServiceConnected; on later
 * starts with a live connection, onStart reloads the user itself. Both paths fill the shared user
 * field and then call updateUserViews, which writes it into the views and hands this fragment to
 * the change listeners. onDestroyView unbinds.
 */
package dk.galbemex.gui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import dk.galbemex.Channel;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.User;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ClientPrefs;

import app.accessibility.AccessibilityHelper;

import testing.mrido1.gui.R;

import app.messaging.ServiceBinding;
import app.messaging.ServiceCallback;

import app.listeners.ClickListener;
import app.listeners.ViewTranslator;
import app.listeners.VolumeResetListener;
import app.listeners.VolumeSeekListener;
import app.listeners.UserPropCheckListener;
import app.listeners.ServerListUtils;

import app.tasks2.ClickRouter;

public class UserPropBottomSheet extends BottomSheetDialogFragment implements ServiceCallback {

    /**
     * Set from the "userid" argument in onCreate, which defaults to 0 when the key is absent; it
     * selects the user that getUser fills.
     */
    public int userId;
    public String profileId;
    /**
     * One User object that getUser overwrites in place on each load; updateUserViews reads only
     * this object, never the client directly.
     */
    public final User user = new User();
    public ServiceBinding serviceConnection;
    /**
     * True only after onStart has called bindService, so onDestroyView unbinds only a binding this
     * fragment made.
     */
    private boolean serviceBound;

    /**
     * The keys put here must match those read in onCreate; keeping them in arguments lets the
     * values survive fragment recreation.
     */
    public static UserPropBottomSheet newInstance(int userId, String profileId) {
        UserPropBottomSheet fragment = new UserPropBottomSheet();
        Bundle args = new Bundle();
        args.putInt("userid", userId);
        args.putString("profile_id", profileId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Yields null until the binding exists and has a connected service; otherwise it returns that
     * service's ttclient field.
     */
    public final TeamTalkBase getTeamTalk() {
        ServiceBinding binding = serviceConnection;
        TeamTalkService service = binding != null ? binding.getService() : null;
        return service != null ? service.ttclient : null;
    }

    /** The same as getTeamTalk. */
    public final TeamTalkBase getClient() {
        return getTeamTalk();
    }

    public final void updateUserViews(View view) {
        // Without a view or a client nothing is filled or wired, so the views keep their layout
        // defaults.
        if (view == null || getTeamTalk() == null) return;

        TextView txtNickname = view.findViewById(R.id.user_nickname);
        TextView txtUsername = view.findViewById(R.id.user_username);
        TextView txtUserID = view.findViewById(R.id.user_userid);
        TextView txtUserStatusMsg = view.findViewById(R.id.user_statusmsg);
        TextView txtClientName = view.findViewById(R.id.user_clientname);
        TextView txtIPAddress = view.findViewById(R.id.user_ipaddress);
        Button btnCopyIp = view.findViewById(R.id.btn_copy_ip);

        SeekBar voiceVolumeBar = view.findViewById(R.id.user_vol_voiceSeekBar);
        Button btnVoiceReset = view.findViewById(R.id.defVoiceVolBtn);
        SwitchCompat muteVoice = view.findViewById(R.id.user_mutevoiceSwitch);
        SwitchCompat muteLeft = view.findViewById(R.id.user_mutevoice_leftSwitch);
        SwitchCompat muteRight = view.findViewById(R.id.user_mutevoice_rightSwitch);

        SeekBar mediaVolumeBar = view.findViewById(R.id.user_vol_mediaSeekBar);
        Button btnMediaReset = view.findViewById(R.id.defMfVolBtn);
        SwitchCompat muteMedia = view.findViewById(R.id.user_mutemediaSwitch);
        SwitchCompat muteMediaLeft = view.findViewById(R.id.user_mutemedia_leftSwitch);
        SwitchCompat muteMediaRight = view.findViewById(R.id.user_mutemedia_rightSwitch);

        SwitchCompat swSubTextMsg = view.findViewById(R.id.user_subscribetxtmsgSwitch);
        SwitchCompat swSubChanMsg = view.findViewById(R.id.user_subscribechanmsgSwitch);
        SwitchCompat swSubBcastMsg = view.findViewById(R.id.user_subscribebcastmsgSwitch);
        SwitchCompat swSubVoice = view.findViewById(R.id.user_subscribevoiceSwitch);
        SwitchCompat swSubVideo = view.findViewById(R.id.user_subscribevidSwitch);
        SwitchCompat swSubDesktop = view.findViewById(R.id.user_subscribedeskSwitch);
        SwitchCompat swSubMedia = view.findViewById(R.id.user_subscribemediaSwitch);

        SwitchCompat swInterceptText = view.findViewById(R.id.user_subscribeintercepttxtmsgSwitch);
        SwitchCompat swInterceptChan = view.findViewById(R.id.user_subscribeinterceptchanmsgSwitch);
        SwitchCompat swInterceptVoice = view.findViewById(R.id.user_subscribeinterceptvoiceSwitch);
        SwitchCompat swInterceptVideo = view.findViewById(R.id.user_subscribeinterceptvidSwitch);
        SwitchCompat swInterceptDesktop = view.findViewById(R.id.user_subscribeinterceptdeskSwitch);
        SwitchCompat swInterceptMedia = view.findViewById(R.id.user_subscribeinterceptmediaSwitch);

        SwitchCompat swTransVoice = view.findViewById(R.id.user_transmitvoiceSwitch);
        SwitchCompat swTransVideo = view.findViewById(R.id.user_transmitvidSwitch);
        SwitchCompat swTransDesktop = view.findViewById(R.id.user_transmitdeskSwitch);
        SwitchCompat swTransMedia = view.findViewById(R.id.user_transmitmediaSwitch);
        SwitchCompat swTransChanMsg = view.findViewById(R.id.user_transmitchanmsgSwitch);

        User u = user;

        // Displays: [Label]: [Value]
        txtNickname.setText(formatLabel(R.string.user_prop_title_nickname, u.szNickname));
        txtUsername.setText(formatLabel(R.string.user_prop_title_username, u.szUsername));
        txtUserID.setText(formatLabel(R.string.user_prop_title_userid, u.nUserID));
        txtUserStatusMsg.setText(formatLabel(R.string.user_prop_title_statusmsg, u.szStatusMsg));

        // uVersion packs three byte-sized parts into bits 16–23, 8–15 and 0–7; for example,
        // 0x050C03 prints as "<name> 5.12.3", and any bits above 23 are dropped.
        String clientFull = ClientPrefs.removeInvisibleMarker(u.szClientName) + " " +
                ((u.uVersion >> 16) & 0xFF) + "." +
                ((u.uVersion >> 8) & 0xFF) + "." +
                (u.uVersion & 0xFF);

        txtClientName.setText(formatLabel(R.string.user_prop_title_clientname, clientFull));

        String ipAddressStr = u.szIPAddress;
        txtIPAddress.setText(formatLabel(R.string.user_prop_title_ipaddress, ipAddressStr));

        // Enable button only if IP address is available and not empty
        boolean isIpAvailable = ipAddressStr != null && !ipAddressStr.trim().isEmpty();
        btnCopyIp.setEnabled(isIpAvailable);

        // The listener gets the address string as it stands, which may be null or empty; the
        // disabled button keeps those cases from being clicked.
        btnCopyIp.setOnClickListener(new ClickListener(this, 12, ipAddressStr));

        // Voice Volume
        voiceVolumeBar.setMax(100);
        // The bar's progress is whatever volumeToPercent returns for the raw volume, and the
        // spoken description repeats it, for example "Voice volume: 75%".
        int voiceProgress = ServerListUtils.volumeToPercent(u.nVolumeVoice);
        voiceVolumeBar.setProgress(voiceProgress);
        voiceVolumeBar.setContentDescription(ViewTranslator.concatenateTexts(ViewTranslator.getTranslatedFormattedText(getResources(), R.string.user_prop_title_voice_volume), ": ", String.valueOf(voiceProgress + "%")));

        // Media Volume
        mediaVolumeBar.setMax(100);
        int mediaProgress = ServerListUtils.volumeToPercent(u.nVolumeMediaFile);
        mediaVolumeBar.setProgress(mediaProgress);
        mediaVolumeBar.setContentDescription(ViewTranslator.concatenateTexts(ViewTranslator.getTranslatedFormattedText(getResources(), R.string.user_prop_title_media_volume), ": ", String.valueOf(mediaProgress + "%")));

        // Bit 2 of uUserState drives the voice mute switch and bit 4 the media mute switch. Index
        // 0 of each stereo array is left and index 1 is right. Those switches show muting, so a
        // true playback flag leaves its switch unchecked.
        muteVoice.setChecked((u.uUserState & 2) != 0);
        muteLeft.setChecked(!u.stereoPlaybackVoice[0]);
        muteRight.setChecked(!u.stereoPlaybackVoice[1]);
        muteMedia.setChecked((u.uUserState & 4) != 0);
        muteMediaLeft.setChecked(!u.stereoPlaybackMediaFile[0]);
        muteMediaRight.setChecked(!u.stereoPlaybackMediaFile[1]);

        // Each switch mirrors one bit of uLocalSubscriptions; for example, 0x13 checks text
        // message, channel message and voice and leaves the rest off.
        swSubTextMsg.setChecked((u.uLocalSubscriptions & 1) != 0);
        swSubChanMsg.setChecked((u.uLocalSubscriptions & 2) != 0);
        swSubBcastMsg.setChecked((u.uLocalSubscriptions & 4) != 0);
        swSubVoice.setChecked((u.uLocalSubscriptions & 0x10) != 0);
        swSubVideo.setChecked((u.uLocalSubscriptions & 0x20) != 0);
        swSubDesktop.setChecked((u.uLocalSubscriptions & 0x40) != 0);
        swSubMedia.setChecked((u.uLocalSubscriptions & 0x100) != 0);

        // The intercept switches use the upper bits of the same mask, from 0x10000 up to
        // 0x1000000.
        swInterceptText.setChecked((u.uLocalSubscriptions & 0x10000) != 0);
        swInterceptChan.setChecked((u.uLocalSubscriptions & 0x20000) != 0);
        swInterceptVoice.setChecked((u.uLocalSubscriptions & 0x100000) != 0);
        swInterceptVideo.setChecked((u.uLocalSubscriptions & 0x200000) != 0);
        swInterceptDesktop.setChecked((u.uLocalSubscriptions & 0x400000) != 0);
        swInterceptMedia.setChecked((u.uLocalSubscriptions & 0x1000000) != 0);

        // The user's channel comes from the service's channel map by nChannelID; it stays null
        // when the service is not connected or the channel is not in the map.
        Channel myChannel = null;
        ServiceBinding binding = serviceConnection;
        TeamTalkService service = binding != null ? binding.getService() : null;
        if (service != null && service.channels != null) {
            myChannel = (Channel) service.channels.get(u.nChannelID);
        }

        // With no channel the five transmit switches keep whatever checked state they already had,
        // and the check listener receives the null channel.
        if (myChannel != null) {
            swTransVoice.setChecked(ServerListUtils.canTransmit(u, myChannel, 1));
            swTransVideo.setChecked(ServerListUtils.canTransmit(u, myChannel, 2));
            swTransDesktop.setChecked(ServerListUtils.canTransmit(u, myChannel, 16));
            swTransMedia.setChecked(ServerListUtils.canTransmit(u, myChannel, 12));
            swTransChanMsg.setChecked(ServerListUtils.canTransmit(u, myChannel, 64));
        }

        // A single listener instance serves both bars and gets both bar references, so it can tell
        // which one moved.
        VolumeSeekListener seekListener = new VolumeSeekListener(this, voiceVolumeBar, mediaVolumeBar, 1);
        voiceVolumeBar.setOnSeekBarChangeListener(seekListener);
        mediaVolumeBar.setOnSeekBarChangeListener(seekListener);

        VolumeResetListener volResetListener = new VolumeResetListener(btnVoiceReset, voiceVolumeBar, btnMediaReset, mediaVolumeBar, 1);
        btnVoiceReset.setOnClickListener(volResetListener);
        btnMediaReset.setOnClickListener(volResetListener);

        // Listeners are attached only after the checked states above are set, so on a view's first
        // fill those setChecked calls do not reach them.
        UserPropCheckListener checkListener = new UserPropCheckListener(this, muteVoice, muteLeft, muteRight, muteMedia, muteMediaLeft, muteMediaRight,
                swSubTextMsg, swSubChanMsg, swSubBcastMsg, swSubVoice, swSubVideo, swSubDesktop, swSubMedia,
                swInterceptText, swInterceptChan, swInterceptVoice, swInterceptVideo, swInterceptDesktop, swInterceptMedia,
                myChannel, swTransVoice, swTransVideo, swTransDesktop, swTransMedia, swTransChanMsg, 1);

        muteVoice.setOnCheckedChangeListener(checkListener);
        muteLeft.setOnCheckedChangeListener(checkListener);
        muteRight.setOnCheckedChangeListener(checkListener);
        muteMedia.setOnCheckedChangeListener(checkListener);
        muteMediaLeft.setOnCheckedChangeListener(checkListener);
        muteMediaRight.setOnCheckedChangeListener(checkListener);
        swSubTextMsg.setOnCheckedChangeListener(checkListener);
        swSubChanMsg.setOnCheckedChangeListener(checkListener);
        swSubBcastMsg.setOnCheckedChangeListener(checkListener);
        swSubVoice.setOnCheckedChangeListener(checkListener);
        swSubVideo.setOnCheckedChangeListener(checkListener);
        swSubDesktop.setOnCheckedChangeListener(checkListener);
        swSubMedia.setOnCheckedChangeListener(checkListener);
        swInterceptText.setOnCheckedChangeListener(checkListener);
        swInterceptChan.setOnCheckedChangeListener(checkListener);
        swInterceptVoice.setOnCheckedChangeListener(checkListener);
        swInterceptVideo.setOnCheckedChangeListener(checkListener);
        swInterceptDesktop.setOnCheckedChangeListener(checkListener);
        swInterceptMedia.setOnCheckedChangeListener(checkListener);
        swTransVoice.setOnCheckedChangeListener(checkListener);
        swTransVideo.setOnCheckedChangeListener(checkListener);
        swTransDesktop.setOnCheckedChangeListener(checkListener);
        swTransMedia.setOnCheckedChangeListener(checkListener);
        swTransChanMsg.setOnCheckedChangeListener(checkListener);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built without newInstance; userId then stays 0
        // and profileId stays null.
        if (getArguments() != null) {
            userId = getArguments().getInt("userid", 0);
            profileId = getArguments().getString("profile_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        return inflater.inflate(R.layout.activity_user_prop, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new binding is made for each created view and tagged with the profile id; onStart
        // relies on it being non-null to bind.
        serviceConnection = new ServiceBinding(this);
        serviceConnection.setUserName(profileId);

        View btnClose = view.findViewById(R.id.btn_close);
        if (btnClose != null) {
            btnClose.setVisibility(View.VISIBLE);
            // The router gets this fragment so the close click can act on the sheet.
            btnClose.setOnClickListener(new ClickRouter(14, this));
        }

        AccessibilityHelper.setPaneTitle(view, getString(R.string.title_activity_user_prop));

        view.announceForAccessibility(getString(R.string.title_activity_user_prop));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Force Full Expansion
        if (getDialog() instanceof com.google.android.material.bottomsheet.BottomSheetDialog) {
            com.google.android.material.bottomsheet.BottomSheetDialog dialog = (com.google.android.material.bottomsheet.BottomSheetDialog) getDialog();
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setSkipCollapsed(true);
            }
        }

        // First start: the profile id is put on the intent, and BIND_AUTO_CREATE starts the
        // service if needed; the user is loaded later, in onServiceConnected.
        if (serviceConnection != null && !serviceConnection.connected) {
            android.content.Intent conn = new android.content.Intent(requireContext().getApplicationContext(), TeamTalkService.class);
            ClientPrefs.putProfileId(conn, profileId);
            requireContext().bindService(conn, serviceConnection, android.content.Context.BIND_AUTO_CREATE);
            serviceBound = true;
        } else if (serviceConnection != null && serviceConnection.connected) {
            if (serviceConnection.getService() != null && getTeamTalk() != null) {
                if (getTeamTalk().getUser(userId, user)) {
                    updateUserViews(getView());
                } else {
                    dismiss();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The service is unbound only if this fragment bound it; clearing the flag keeps a second
        // call from unbinding again.
        if (serviceBound && serviceConnection != null) {
            requireContext().unbindService(serviceConnection);
        }
        serviceBound = false;
        super.onDestroyView();
    }

    @Override
    public void onServiceConnected(TeamTalkService service) {
        // A failed getUser here leaves the views at their layout defaults instead of dismissing,
        // which differs from onStart.
        if (service != null && service.ttclient.getUser(userId, user)) {
            updateUserViews(getView());
        }
    }

    @Override
    public void onServiceDisconnected(TeamTalkService service) {
    }

    /**
     * Removes one trailing colon and the spaces around the label text, then appends ": value"; for
     * example, "Nickname :" with "Bob" gives "Nickname: Bob", and a null value prints as "null".
     */
    public final String formatLabel(int resId, Object value) {
        String raw = getString(resId).trim();
        if (raw.endsWith(":")) {
            raw = raw.substring(0, raw.length() - 1).trim();
        }
        return raw + ": " + value;
    }
}
