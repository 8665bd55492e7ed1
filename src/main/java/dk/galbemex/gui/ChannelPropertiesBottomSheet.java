/*
 * Shows a bottom sheet that edits an existing channel or fills in a new one under a parent
 * channel. It binds to TeamTalkService in onStart and does all setup that needs the server in
 * onServiceConnected: it hides controls the server's protocol version lacks, resolves or builds
 * the Channel, locks codec controls while users are inside, and applies the user's rights. It then
 * calls syncChannel(false) to copy the Channel into the widgets. syncChannel(true) copies the
 * widgets back into the same Channel object. A command success whose id matches pendingCommandId
 * closes the sheet.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import dk.galbemex.Channel;
import dk.galbemex.ChannelType;
import dk.galbemex.ClientErrorMsg;
import dk.galbemex.Codec;
import dk.galbemex.ServerProperties;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.UserAccount;
import dk.galbemex.UserRight;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.OpusConfig;
import dk.galbemex.events.ClientEventListener;

import app.accessibility.AccessibilityHelper;

import app.listeners.ChannelCheckedListener;
import app.listeners.ChannelPropertiesClickListener;
import app.listeners.SeekBarChangeHandler;
import app.listeners.TextInputWatcher;
import app.listeners.ServerListUtils;
import app.messaging.ServiceBinding;
import app.messaging.ServiceCallback;

import app.selection.SpinnerSelectionListener;

import testing.mrido1.gui.R;

public class ChannelPropertiesBottomSheet extends BottomSheetDialogFragment 
        implements ServiceCallback, 
                   ClientEventListener.OnCmdErrorListener, 
                   ClientEventListener.OnCmdSuccessListener {

    /**
     * Built in onViewCreated and bound in onStart; onDestroy uses it to unregister listeners and
     * unbind.
     */
    public ServiceBinding serviceConnection;
    /**
     * Set only after bindService is called, so onDestroy unbinds only a connection this fragment
     * made.
     */
    private boolean serviceBound;
    public int channelId;
    public int parentId;
    /**
     * Stays null until onServiceConnected looks it up or builds it. While it is null, syncChannel
     * does nothing.
     */
    public Channel channel;
    /**
     * Zero means no command is awaited. The command callbacks compare incoming ids against this
     * value and reset it to zero when they match.
     */
    public int pendingCommandId = 0;
    public String profileId;

    /**
     * The bundle keys must match the ones onCreate reads, or the ids fall back to 0 and the sheet
     * opens in create mode with no parent.
     */
    public static ChannelPropertiesBottomSheet newInstance(int channelId, int parentId, String profileId) {
        ChannelPropertiesBottomSheet f = new ChannelPropertiesBottomSheet();
        Bundle args = new Bundle();
        args.putInt("channelid", channelId);
        args.putInt("parentid", parentId);
        args.putString("profile_id", profileId);
        f.setArguments(args);
        return f;
    }

    // UI Components
    public Button closeButton;
    public Button saveButton;
    public EditText channelNameEdit;
    public EditText channelTopicEdit;
    public EditText passwordEdit;
    public EditText opPasswordEdit;
    public EditText maxUsersEdit;
    public EditText diskQuotaEdit;
    public CheckBox permanentCheck;
    public CheckBox noInterruptCheck;
    public View txQueueDelayLayout;
    /**
     * Cleared in onServiceConnected for servers older than protocol 5.10. The read path of
     * syncChannel checks it so that ticking solo transmit cannot show the hidden queue delay
     * field.
     */
    public boolean queueDelaySupported = true;
    public EditText txQueueDelayEdit;
    public CheckBox classroomCheck;
    public CheckBox opRecvOnlyCheck;
    public CheckBox noVoiceActCheck;
    public CheckBox noAudioRecordCheck;
    public CheckBox hiddenCheck;
    public CheckBox agcCheck;
    public CheckBox joinOnExitCheck;
    public Spinner codecSpinner;
    public Spinner opusAppSpinner, opusSampleRateSpinner, opusChannelsSpinner, opusFrameSizeSpinner;
    public Spinner speexSampleRateSpinner;
    public Spinner speexVbrSampleRateSpinner;
    public SeekBar gainSeekBar;
    public SeekBar speexQualitySeekBar;
    public TextView speexQualityLabel;
    public EditText opusBitrateEdit, opusTxDelayEdit;
    public CheckBox opusVbrCheck, opusDtxCheck;
    public EditText mediaTimeoutEdit;
    public EditText voiceTimeoutEdit;
    public TextView gainLabel;
    public TextView channelPathLabel;
    
    public View opusLayout, speexLayout, speexVbrLayout;
    public EditText speexTxDelayEdit;
    public SeekBar speexVbrQualitySeekBar;
    public TextView speexVbrQualityLabel;
    public EditText speexVbrMaxBitrateEdit;
    public CheckBox speexVbrDtxCheck;
    public EditText speexVbrTxDelayEdit;
    public TextView codecLockedLabel;
    public View streamTimersLayout;

    /**
     * Each adapter pairs a numeric value with a display label. syncChannel maps in both directions
     * between a spinner position and that value, passing a fallback for values that are not in the
     * list.
     */
    public OpusConfig codecAdapter;
    public OpusConfig opusAppAdapter, opusSampleRateAdapter, opusChannelsAdapter, opusFrameSizeAdapter;
    public OpusConfig speexSampleRateAdapter;
    public OpusConfig speexVbrSampleRateAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the ids stay 0 and profileId stays null.
        if (getArguments() != null) {
            channelId = getArguments().getInt("channelid", 0);
            parentId = getArguments().getInt("parentid", 0);
            profileId = getArguments().getString("profile_id");
        }
    }

    @Override
    public final android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, 
            android.os.Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching the view to the dialog fragment.
        return inflater.inflate(R.layout.activity_channel_prop, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Show bottom action bar
        View actions = view.findViewById(R.id.bottom_sheet_actions);
        if (actions != null) actions.setVisibility(View.VISIBLE);

        closeButton = view.findViewById(R.id.btn_close);
        saveButton = view.findViewById(R.id.btn_save);
        // A channelId of 0 means create mode, so the save button is relabelled as a create action.
        if (channelId == 0 && saveButton != null) saveButton.setText(R.string.action_createchannel);

        channelPathLabel = view.findViewById(R.id.txt_channel_path);
        channelNameEdit = view.findViewById(R.id.channame);
        channelTopicEdit = view.findViewById(R.id.chantopic);
        passwordEdit = view.findViewById(R.id.chanpasswd);
        opPasswordEdit = view.findViewById(R.id.chanoppasswd);
        maxUsersEdit = view.findViewById(R.id.chanmaxusers);
        diskQuotaEdit = view.findViewById(R.id.chandiskquota);
        permanentCheck = view.findViewById(R.id.chan_permanent);
        noInterruptCheck = view.findViewById(R.id.chan_nointerrupt);
        txQueueDelayLayout = view.findViewById(R.id.layout_tx_queue_delay);
        txQueueDelayEdit = view.findViewById(R.id.input_tx_queue_delay);
        classroomCheck = view.findViewById(R.id.chan_classroom);
        opRecvOnlyCheck = view.findViewById(R.id.chan_oprecvonly);
        noVoiceActCheck = view.findViewById(R.id.chan_novoiceact);
        noAudioRecordCheck = view.findViewById(R.id.chan_noaudiorecord);
        hiddenCheck = view.findViewById(R.id.chan_hidden);
        codecLockedLabel = view.findViewById(R.id.txt_codec_locked);
        
        codecSpinner = view.findViewById(R.id.spinner_codec);
        opusLayout = view.findViewById(R.id.layout_codec_opus);
        opusAppSpinner = view.findViewById(R.id.spinner_opus_app);
        opusSampleRateSpinner = view.findViewById(R.id.spinner_opus_srate);
        opusChannelsSpinner = view.findViewById(R.id.spinner_opus_channels);
        opusBitrateEdit = view.findViewById(R.id.input_opus_bitrate);
        opusVbrCheck = view.findViewById(R.id.cb_opus_vbr);
        opusDtxCheck = view.findViewById(R.id.cb_opus_dtx);
        opusTxDelayEdit = view.findViewById(R.id.input_opus_txdelay);
        opusFrameSizeSpinner = view.findViewById(R.id.spinner_opus_framesize);

        speexLayout = view.findViewById(R.id.layout_codec_speex);
        speexSampleRateSpinner = view.findViewById(R.id.spinner_speex_srate);
        speexQualitySeekBar = view.findViewById(R.id.seekbar_speex_quality);
        speexQualityLabel = view.findViewById(R.id.txt_speex_quality);
        speexTxDelayEdit = view.findViewById(R.id.input_speex_txdelay);

        speexVbrLayout = view.findViewById(R.id.layout_codec_speex_vbr);
        speexVbrSampleRateSpinner = view.findViewById(R.id.spinner_speex_vbr_srate);
        speexVbrQualitySeekBar = view.findViewById(R.id.seekbar_speex_vbr_quality);
        speexVbrQualityLabel = view.findViewById(R.id.txt_speex_vbr_quality);
        speexVbrMaxBitrateEdit = view.findViewById(R.id.input_speex_vbr_maxbitrate);
        speexVbrDtxCheck = view.findViewById(R.id.cb_speex_vbr_dtx);
        speexVbrTxDelayEdit = view.findViewById(R.id.input_speex_vbr_txdelay);

        agcCheck = view.findViewById(R.id.chan_enable_agc);
        gainSeekBar = view.findViewById(R.id.seekbar_gain_level);
        gainLabel = view.findViewById(R.id.txt_gain_level);
        streamTimersLayout = view.findViewById(R.id.layout_stream_timers);
        voiceTimeoutEdit = view.findViewById(R.id.input_voice_timeout);
        mediaTimeoutEdit = view.findViewById(R.id.input_media_timeout);
        joinOnExitCheck = view.findViewById(R.id.chan_join_on_exit);
        
        // Show the Rejoin on Exit card only when creating a channel
        View joinOnExitCard = view.findViewById(R.id.card_channel_exit);
        if (joinOnExitCard != null) {
            joinOnExitCard.setVisibility(channelId == 0 ? View.VISIBLE : View.GONE);
        }

        // Setup Adapters
        Context ctx = requireContext();
        // The order of add calls sets the spinner positions. The read path's positionOf fallbacks
        // count on it: fallback 2 on the Opus sample rate list selects the 16000 Hz entry, and
        // fallback 1 on the Speex lists selects 16000 Hz.
        codecAdapter = new OpusConfig(ctx);
        codecAdapter.add(Codec.OPUS_CODEC, getString(R.string.codec_opus));
        codecAdapter.add(Codec.SPEEX_CODEC, getString(R.string.codec_speex));
        codecAdapter.add(Codec.SPEEX_VBR_CODEC, getString(R.string.codec_speex_vbr));
        // Value 0 is the no-audio choice. In syncChannel it matches none of the codec cases, so no
        // codec sub-settings are written for it.
        codecAdapter.add(0, getString(R.string.codec_no_audio));
        codecSpinner.setAdapter(codecAdapter);

        opusAppAdapter = new OpusConfig(ctx);
        opusAppAdapter.add(2048, getString(R.string.opus_app_voip));
        opusAppAdapter.add(2049, getString(R.string.opus_app_music));
        opusAppSpinner.setAdapter(opusAppAdapter);

        opusSampleRateAdapter = new OpusConfig(ctx);
        opusSampleRateAdapter.add(8000, "8000 Hz");
        opusSampleRateAdapter.add(12000, "12000 Hz");
        opusSampleRateAdapter.add(16000, "16000 Hz");
        opusSampleRateAdapter.add(24000, "24000 Hz");
        opusSampleRateAdapter.add(48000, "48000 Hz");
        opusSampleRateSpinner.setAdapter(opusSampleRateAdapter);

        opusChannelsAdapter = new OpusConfig(ctx);
        opusChannelsAdapter.add(1, getString(R.string.audio_channel_mono));
        opusChannelsAdapter.add(2, getString(R.string.audio_channel_stereo));
        opusChannelsSpinner.setAdapter(opusChannelsAdapter);

        opusFrameSizeAdapter = new OpusConfig(ctx);
        opusFrameSizeAdapter.add(0, "0 ms (Auto)");
        opusFrameSizeAdapter.add(2, "2.5 ms");
        opusFrameSizeAdapter.add(5, "5 ms");
        opusFrameSizeAdapter.add(10, "10 ms");
        opusFrameSizeAdapter.add(20, "20 ms");
        opusFrameSizeAdapter.add(40, "40 ms");
        opusFrameSizeAdapter.add(60, "60 ms");
        opusFrameSizeAdapter.add(80, "80 ms");
        opusFrameSizeAdapter.add(100, "100 ms");
        opusFrameSizeAdapter.add(120, "120 ms");
        opusFrameSizeSpinner.setAdapter(opusFrameSizeAdapter);

        speexSampleRateAdapter = new OpusConfig(ctx);
        // These lists store indexes 0 to 2, not rates in hertz. syncChannel writes them to
        // nBandmode, while the labels show the matching rates.
        speexSampleRateAdapter.add(0, "8000 Hz");
        speexSampleRateAdapter.add(1, "16000 Hz");
        speexSampleRateAdapter.add(2, "32000 Hz");
        speexSampleRateSpinner.setAdapter(speexSampleRateAdapter);

        speexVbrSampleRateAdapter = new OpusConfig(ctx);
        speexVbrSampleRateAdapter.add(0, "8000 Hz");
        speexVbrSampleRateAdapter.add(1, "16000 Hz");
        speexVbrSampleRateAdapter.add(2, "32000 Hz");
        speexVbrSampleRateSpinner.setAdapter(speexVbrSampleRateAdapter);

        // Listeners
        if (closeButton != null) closeButton.setOnClickListener(new ChannelPropertiesClickListener(this, 0));
        if (saveButton != null) saveButton.setOnClickListener(new ChannelPropertiesClickListener(this, 1));
        noInterruptCheck.setOnCheckedChangeListener(new ChannelCheckedListener(this, 0));
        codecSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(2, this));
        agcCheck.setOnCheckedChangeListener(new ChannelCheckedListener(this, 1));
        gainSeekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(0, this));
        speexQualitySeekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(1, this));
        speexVbrQualitySeekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(2, this));
        channelNameEdit.addTextChangedListener(new TextInputWatcher(0, this));

        // Service Connection
        serviceConnection = new ServiceBinding(this);
        serviceConnection.setUserName(profileId);
        
        AccessibilityHelper.setPaneTitle(view, getString(channelId != 0 ? R.string.title_activity_channel_prop : R.string.action_createchannel));
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Skipped when the binding already reports a connection, so returning to the started state
        // does not bind a second time.
        if (serviceConnection != null && !serviceConnection.connected) {
            Intent i = new Intent(requireContext().getApplicationContext(), TeamTalkService.class);
            // The profile id travels in the bind intent so the service can tell which profile this
            // client belongs to.
            ClientPrefs.putProfileId(i, profileId);
            requireContext().bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }
    }

    @Override
    public final void onServiceConnected(TeamTalkService service) {
        // Registered first so that command results arriving while this sheet is open reach
        // onCmdSuccess and onCmdError.
        service.eventHandler.registerOnCmdError(this, true);
        service.eventHandler.registerOnCmdSuccess(this, true);

        ServerProperties ps = new ServerProperties();
        service.ttclient.getServerProperties(ps);

        // Each version gate hides a feature the server cannot handle. For example, a server
        // reporting 5.9 passes the 5.8 check but fails 5.10, so the hidden flag stays visible
        // while the queue delay field is hidden.
        if (!ServerListUtils.versionAtLeast(ps.szServerProtocolVersion, "5.8")) {
            hiddenCheck.setVisibility(View.GONE);
        }
        if (!ServerListUtils.versionAtLeast(ps.szServerProtocolVersion, "5.10")) {
            txQueueDelayLayout.setVisibility(View.GONE);
            queueDelaySupported = false;
        }
        if (!ServerListUtils.versionAtLeast(ps.szServerProtocolVersion, "5.12")) {
            streamTimersLayout.setVisibility(View.GONE);
        }

        // Only resolved once. If the service reconnects, the user's unsaved edits already copied
        // into channel are not replaced.
        if (channel == null) {
            if (channelId > 0) {
                channel = service.channels.get(channelId);
                // The channel may have been removed from the service's map before the sheet
                // connected, so there is nothing to edit and the sheet closes.
                if (channel == null) {
                    dismiss();
                    return;
                }
            } else if (parentId > 0) {
                channel = new Channel(true, true);
                channel.nParentID = parentId;
                channel.nMaxUsers = ps.nMaxUsers;
                channel.nDiskQuota = 10 * 1024 * 1024;
                channel.uChannelType = 0;
                channel.audiocfg.bEnableAGC = false;
                channel.audiocfg.nGainLevel = 9600;
                channel.transmitUsers[0][0] = 4095;
                channel.transmitUsers[0][1] = 95;
            }
        }

        if (channelId > 0) {
            // The hidden flag can be set only while creating a channel.
            hiddenCheck.setEnabled(false);
            // Codec settings cannot be changed while users are in the channel
            if (ServerListUtils.usersInChannel(channelId, service.users).size() > 0) {
                codecSpinner.setEnabled(false);
                opusAppSpinner.setEnabled(false);
                opusSampleRateSpinner.setEnabled(false);
                opusChannelsSpinner.setEnabled(false);
                opusBitrateEdit.setEnabled(false);
                opusVbrCheck.setEnabled(false);
                opusDtxCheck.setEnabled(false);
                opusTxDelayEdit.setEnabled(false);
                opusFrameSizeSpinner.setEnabled(false);
                speexSampleRateSpinner.setEnabled(false);
                speexQualitySeekBar.setEnabled(false);
                speexTxDelayEdit.setEnabled(false);
                speexVbrSampleRateSpinner.setEnabled(false);
                speexVbrQualitySeekBar.setEnabled(false);
                speexVbrMaxBitrateEdit.setEnabled(false);
                speexVbrDtxCheck.setEnabled(false);
                speexVbrTxDelayEdit.setEnabled(false);
                codecLockedLabel.setVisibility(View.VISIBLE);
            }
        }

        UserAccount myaccount = new UserAccount();
        // If the account cannot be read, these controls keep whatever enabled state the layout
        // gave them.
        if (service.ttclient.getMyUserAccount(myaccount)) {
            boolean isAdmin = (myaccount.uUserRights & UserRight.USERRIGHT_MODIFY_CHANNELS) != 0;
            permanentCheck.setEnabled(isAdmin);
            diskQuotaEdit.setEnabled(isAdmin);
            maxUsersEdit.setEnabled(isAdmin);
            joinOnExitCheck.setEnabled(isAdmin);
        }

        // Runs last because the read path depends on everything set above: the resolved channel,
        // and queueDelaySupported for the visibility of the queue delay field.
        syncChannel(false);
    }

    @Override
    public final void onServiceDisconnected(TeamTalkService service) {
    }

    @Override
    public final void onDestroy() {
        // The service is non-null only while connected. Unregistering before unbinding stops
        // events from reaching a destroyed fragment.
        TeamTalkService service = (serviceConnection != null) ? serviceConnection.getService() : null;
        if (service != null) {
            service.eventHandler.unregisterListener(this);
        }
        if (serviceBound) {
            requireContext().unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onDestroy();
    }

    /**
     * Passing true copies widgets into channel. Passing false fills the widgets from channel and
     * then refreshes the path label and the save button.
     */
    public final void syncChannel(boolean write) {
        if (channel == null) return;

        if (write) {
            channel.szName = channelNameEdit.getText().toString().trim();
            channel.szTopic = channelTopicEdit.getText().toString();
            channel.szPassword = passwordEdit.getText().toString();
            channel.szOpPassword = opPasswordEdit.getText().toString();
            // Each numeric field is parsed inside its own try. A blank or malformed entry leaves
            // that field's previous value in channel and does not stop the other fields from being
            // written.
            try {channel.nMaxUsers = Integer.parseInt(maxUsersEdit.getText().toString().trim());} catch (Exception e) {}
            // The field holds the quota divided by 1024. For example, entering 10240 stores
            // 10485760.
            try {channel.nDiskQuota = Long.parseLong(diskQuotaEdit.getText().toString().trim()) * 1024;} catch (Exception e) {}
            
            // Every flag is either set or cleared explicitly, so unticking a box removes a bit
            // that the channel already had.
            if (permanentCheck.isChecked()) channel.uChannelType |= ChannelType.CHANNEL_PERMANENT; else channel.uChannelType &= ~ChannelType.CHANNEL_PERMANENT;
            if (noInterruptCheck.isChecked()) channel.uChannelType |= ChannelType.CHANNEL_SOLO_TRANSMIT; else channel.uChannelType &= ~ChannelType.CHANNEL_SOLO_TRANSMIT;
            try {channel.nTransmitUsersQueueDelayMSec = Integer.parseInt(txQueueDelayEdit.getText().toString().trim());} catch (Exception e) {}
            
            if (classroomCheck.isChecked()) {
                channel.uChannelType |= ChannelType.CHANNEL_CLASSROOM;
                // Only a channel not yet created gets its first transmitUsers entry reset to the
                // same values used when the new channel was built. Existing channels keep theirs.
                if (channel.nChannelID == 0) {
                    channel.transmitUsers[0][0] = 4095;
                    channel.transmitUsers[0][1] = 95;
                }
            } else channel.uChannelType &= ~ChannelType.CHANNEL_CLASSROOM;

            if (opRecvOnlyCheck.isChecked()) channel.uChannelType |= ChannelType.CHANNEL_OPERATOR_RECVONLY; else channel.uChannelType &= ~ChannelType.CHANNEL_OPERATOR_RECVONLY;
            if (noVoiceActCheck.isChecked()) channel.uChannelType |= ChannelType.CHANNEL_NO_VOICEACTIVATION; else channel.uChannelType &= ~ChannelType.CHANNEL_NO_VOICEACTIVATION;
            if (noAudioRecordCheck.isChecked()) channel.uChannelType |= ChannelType.CHANNEL_NO_RECORDING; else channel.uChannelType &= ~ChannelType.CHANNEL_NO_RECORDING;
            if (hiddenCheck.isChecked()) channel.uChannelType |= ChannelType.CHANNEL_HIDDEN; else channel.uChannelType &= ~ChannelType.CHANNEL_HIDDEN;

            // --- Audio Codec ---
            int codec_id = codecAdapter.valueAt(codecSpinner.getSelectedItemPosition(), Codec.OPUS_CODEC);
            channel.audiocodec.nCodec = codec_id;
            switch (codec_id) {
                case Codec.OPUS_CODEC:
                    channel.audiocodec.opus.nApplication = opusAppAdapter.valueAt(opusAppSpinner.getSelectedItemPosition(), 2048);
                    channel.audiocodec.opus.nSampleRate = opusSampleRateAdapter.valueAt(opusSampleRateSpinner.getSelectedItemPosition(), 48000);
                    channel.audiocodec.opus.nChannels = opusChannelsAdapter.valueAt(opusChannelsSpinner.getSelectedItemPosition(), 1);
                    // The field is in thousands. For example, entering 32 stores 32000.
                    try {channel.audiocodec.opus.nBitRate = Integer.parseInt(opusBitrateEdit.getText().toString().trim()) * 1000;} catch (Exception e) {}
                    channel.audiocodec.opus.bVBR = opusVbrCheck.isChecked();
                    channel.audiocodec.opus.bDTX = opusDtxCheck.isChecked();
                    try {channel.audiocodec.opus.nTxIntervalMSec = Integer.parseInt(opusTxDelayEdit.getText().toString().trim());} catch (Exception e) {}
                    channel.audiocodec.opus.nFrameSizeMSec = opusFrameSizeAdapter.valueAt(opusFrameSizeSpinner.getSelectedItemPosition(), 0);
                    break;
                case Codec.SPEEX_CODEC:
                    channel.audiocodec.speex.nBandmode = speexSampleRateAdapter.valueAt(speexSampleRateSpinner.getSelectedItemPosition(), 1);
                    channel.audiocodec.speex.nQuality = speexQualitySeekBar.getProgress();
                    try {channel.audiocodec.speex.nTxIntervalMSec = Integer.parseInt(speexTxDelayEdit.getText().toString().trim());} catch (Exception e) {}
                    break;
                case Codec.SPEEX_VBR_CODEC:
                    channel.audiocodec.speex_vbr.nBandmode = speexVbrSampleRateAdapter.valueAt(speexVbrSampleRateSpinner.getSelectedItemPosition(), 1);
                    channel.audiocodec.speex_vbr.nQuality = speexVbrQualitySeekBar.getProgress();
                    try {channel.audiocodec.speex_vbr.nMaxBitRate = Integer.parseInt(speexVbrMaxBitrateEdit.getText().toString().trim());} catch (Exception e) {}
                    channel.audiocodec.speex_vbr.bDTX = speexVbrDtxCheck.isChecked();
                    try { channel.audiocodec.speex_vbr.nTxIntervalMSec = Integer.parseInt(speexVbrTxDelayEdit.getText().toString().trim());} catch (Exception e) {}
                    break;
            }
            
            // Audio Config
            channel.audiocfg.bEnableAGC = agcCheck.isChecked();
            if (channel.audiocfg.bEnableAGC) {
                // The seek bar counts thousands with a minimum of one. Progress 0 stores 1000 and
                // progress 9 stores 9000. With AGC off, the stored gain is left unchanged.
                channel.audiocfg.nGainLevel = Math.max(1, gainSeekBar.getProgress()) * 1000;
            }

            // The field holds seconds and may contain a fraction. For example, "1.5" becomes 1500
            // ms.
            try {channel.nTimeOutTimerVoiceMSec = (int)(Double.parseDouble(voiceTimeoutEdit.getText().toString().trim()) * 1000);} catch (Exception e) {}
            try {channel.nTimeOutTimerMediaFileMSec = (int)(Double.parseDouble(mediaTimeoutEdit.getText().toString().trim()) * 1000);} catch (Exception e) {}
        } else {
            // READ
            boolean enable = (channel.nParentID > 0 || channel.nChannelID == 0);
            channelNameEdit.setEnabled(enable);
            channelNameEdit.setFocusable(enable);
            channelNameEdit.setText(channel.szName);
            channelTopicEdit.setText(channel.szTopic);
            passwordEdit.setText(channel.szPassword);
            opPasswordEdit.setText(channel.szOpPassword);
            maxUsersEdit.setText(String.valueOf(channel.nMaxUsers));
            // Mirrors the write path: the stored quota is divided by 1024, using integer division.
            diskQuotaEdit.setText(String.valueOf(channel.nDiskQuota / 1024));
            
            permanentCheck.setChecked((channel.uChannelType & ChannelType.CHANNEL_PERMANENT) != 0);
            noInterruptCheck.setChecked((channel.uChannelType & ChannelType.CHANNEL_SOLO_TRANSMIT) != 0);
            txQueueDelayEdit.setText(String.valueOf(channel.nTransmitUsersQueueDelayMSec));
            // The queue delay field is only shown while solo transmit is set and the server
            // supports it.
            txQueueDelayLayout.setVisibility(queueDelaySupported && (channel.uChannelType & ChannelType.CHANNEL_SOLO_TRANSMIT) != 0 ? View.VISIBLE : View.GONE);
            classroomCheck.setChecked((channel.uChannelType & ChannelType.CHANNEL_CLASSROOM) != 0);
            opRecvOnlyCheck.setChecked((channel.uChannelType & ChannelType.CHANNEL_OPERATOR_RECVONLY) != 0);
            noVoiceActCheck.setChecked((channel.uChannelType & ChannelType.CHANNEL_NO_VOICEACTIVATION) != 0);
            noAudioRecordCheck.setChecked((channel.uChannelType & ChannelType.CHANNEL_NO_RECORDING) != 0);
            hiddenCheck.setChecked((channel.uChannelType & ChannelType.CHANNEL_HIDDEN) != 0);

            // Codec and Audio Sync
            int codec_id = codecAdapter.positionOf(channel.audiocodec.nCodec, 0);
            codecSpinner.setSelection(codec_id);
            updateCodecLayouts(channel.audiocodec.nCodec);

            opusAppSpinner.setSelection(opusAppAdapter.positionOf(channel.audiocodec.opus.nApplication, 0));
            opusSampleRateSpinner.setSelection(opusSampleRateAdapter.positionOf(channel.audiocodec.opus.nSampleRate, 2));
            opusChannelsSpinner.setSelection(opusChannelsAdapter.positionOf(channel.audiocodec.opus.nChannels, 0));
            opusBitrateEdit.setText(String.valueOf(channel.audiocodec.opus.nBitRate / 1000));
            opusVbrCheck.setChecked(channel.audiocodec.opus.bVBR);
            opusDtxCheck.setChecked(channel.audiocodec.opus.bDTX);
            opusTxDelayEdit.setText(String.valueOf(channel.audiocodec.opus.nTxIntervalMSec));
            opusFrameSizeSpinner.setSelection(opusFrameSizeAdapter.positionOf(channel.audiocodec.opus.nFrameSizeMSec, 0));

            speexSampleRateSpinner.setSelection(speexSampleRateAdapter.positionOf(channel.audiocodec.speex.nBandmode, 1));
            speexQualitySeekBar.setProgress(channel.audiocodec.speex.nQuality);
            speexQualityLabel.setText(getString(R.string.chan_prop_quality) + ": " + channel.audiocodec.speex.nQuality + "/10");
            AccessibilityHelper.setStateDescription(speexQualitySeekBar, channel.audiocodec.speex.nQuality + "/10");
            speexTxDelayEdit.setText(String.valueOf(channel.audiocodec.speex.nTxIntervalMSec));

            speexVbrSampleRateSpinner.setSelection(speexVbrSampleRateAdapter.positionOf(channel.audiocodec.speex_vbr.nBandmode, 1));
            speexVbrQualitySeekBar.setProgress(channel.audiocodec.speex_vbr.nQuality);
            speexVbrQualityLabel.setText(getString(R.string.chan_prop_quality) + ": " + channel.audiocodec.speex_vbr.nQuality + "/10");
            AccessibilityHelper.setStateDescription(speexVbrQualitySeekBar, channel.audiocodec.speex_vbr.nQuality + "/10");
            speexVbrMaxBitrateEdit.setText(String.valueOf(channel.audiocodec.speex_vbr.nMaxBitRate));
            speexVbrDtxCheck.setChecked(channel.audiocodec.speex_vbr.bDTX);
            speexVbrTxDelayEdit.setText(String.valueOf(channel.audiocodec.speex_vbr.nTxIntervalMSec));

            agcCheck.setChecked(channel.audiocfg.bEnableAGC);
            // Integer division drops the hundreds, so a stored 9600 becomes step 9 and the label
            // reads 9000. Saving with AGC on would then store 9000.
            int gain = Math.max(1, channel.audiocfg.nGainLevel / 1000);
            gainSeekBar.setProgress(gain);
            gainLabel.setText(getString(R.string.chan_prop_agc_gain) + ": " + (gain * 1000));
            AccessibilityHelper.setStateDescription(gainSeekBar, String.valueOf(gain * 1000));
            // The gain controls are only usable while AGC is ticked. The agc checkbox listener set
            // in onViewCreated is attached to the same control.
            gainSeekBar.setEnabled(channel.audiocfg.bEnableAGC);
            gainLabel.setEnabled(channel.audiocfg.bEnableAGC);

            // Milliseconds are shown as seconds. For example, 1500 shows as "1.5". Zero or
            // negative values show as "0".
            voiceTimeoutEdit.setText(channel.nTimeOutTimerVoiceMSec > 0 ? String.valueOf(channel.nTimeOutTimerVoiceMSec / 1000.0) : "0");
            mediaTimeoutEdit.setText(channel.nTimeOutTimerMediaFileMSec > 0 ? String.valueOf(channel.nTimeOutTimerMediaFileMSec / 1000.0) : "0");

            updateChannelPath(channel.szName);
            updateSaveButton();
        }
    }

    /**
     * Returns null until the service is connected, so every caller must handle null.
     */
    public final TeamTalkBase getTeamTalk() {
        TeamTalkService service = (serviceConnection != null) ? serviceConnection.getService() : null;
        return (service != null) ? service.ttclient : null;
    }

    /**
     * Exactly one panel is shown for a known codec id. For the no-audio id 0, all three are
     * hidden.
     */
    public final void updateCodecLayouts(int codec) {
        opusLayout.setVisibility(codec == Codec.OPUS_CODEC ? View.VISIBLE : View.GONE);
        speexLayout.setVisibility(codec == Codec.SPEEX_CODEC ? View.VISIBLE : View.GONE);
        speexVbrLayout.setVisibility(codec == Codec.SPEEX_VBR_CODEC ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the full path from the parent's path plus the trimmed name. For example, parent path
     * "/Lobby" and name " Room " give "/Lobby/Room". A missing parent path becomes "/".
     */
    public final void updateChannelPath(String name) {
        TeamTalkBase tt = getTeamTalk();
        if (tt == null || channelPathLabel == null) return;
        // Uses the channel's own parent when a channel exists, otherwise the parent id from the
        // arguments.
        int pid = (channel != null) ? channel.nParentID : parentId;
        String path = tt.getChannelPath(pid);
        if (path == null) path = "/";
        if (!path.endsWith("/")) path += "/";
        path += (name != null) ? name.trim() : "";
        channelPathLabel.setText(getString(R.string.channel_path_label) + " " + path);
    }

    public final void updateSaveButton() {
        if (saveButton == null) return;
        TeamTalkBase tt = getTeamTalk();
        // Before the service connects, the button keeps its current enabled state.
        if (tt == null) return;
        // The root channel is matched by id, so it can be saved with an empty name. Every other
        // channel needs a name that is not blank after trimming.
        boolean isRoot = (channel != null && channel.nChannelID == tt.getRootChannelID());
        boolean nameOk = channelNameEdit.getText() != null && !channelNameEdit.getText().toString().trim().isEmpty();
        saveButton.setEnabled(nameOk || isRoot);
    }

    @Override
    public final void onCmdSuccess(int cmdId) {
        // Results for other commands are ignored. Only the command this sheet is waiting for
        // closes it.
        if (pendingCommandId == cmdId) {
            pendingCommandId = 0;
            dismiss();
        }
    }

    @Override
    public final void onCmdError(int cmdId, ClientErrorMsg err) {
        // On a matching error the wait is cleared, but the sheet stays open with the entered
        // values.
        if (pendingCommandId == cmdId) {
            pendingCommandId = 0;
        }
    }
}
