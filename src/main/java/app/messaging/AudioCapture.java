package app.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import dk.galbemex.AudioBlock;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.backend.RNNoiseProcessor;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.events.EventTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import app.listeners.ServerListUtils;
import testing.mrido1.gui.R;

/**
 * The app's own microphone capture. It records from AudioRecord with the source that the setting
 * capture_mode names, on the input device that input_device names, brings each block to 48 kHz
 * (Resampler), runs it through noise suppression where the session asks for it (RNNoiseProcessor)
 * and through the chosen voice effect (EffectsProcessor), and hands it to the clients that transmit
 * (consumers) as this user's voice. The loop runs on its own thread (CaptureTask);
 * CaptureRestartTask opens the session again, for example once the system stops silencing it
 * (RecordingConfigListener).
 */
public final class AudioCapture {
    /** RNNoise works on 48 kHz audio; the blocks are 40 ms. */
    public static final int SAMPLE_RATE = 48000;

    public final Object lock = new Object();
    public final TeamTalkService teamTalkService;
    public final Handler workHandler;
    public final Executor executor = new HandlerExecutor(this);
    public final Runnable restartRunnable = new CaptureRestartTask(this, 0);
    public final List<TeamTalkBase> consumers = new CopyOnWriteArrayList<>();
    public final PowerManager.WakeLock wakeLock;
    public volatile boolean running;
    public volatile boolean ready;
    public volatile RecordingSession session;
    public volatile AudioConfig2 config;
    public AudioRecord primaryRecord;
    public Thread captureThread;
    public long lastRestartAt;
    public long lastStartedAt;
    public volatile RNNoiseProcessor noiseProcessor;
    private boolean silenced;

    public AudioCapture(TeamTalkService service) {
        teamTalkService = service;
        HandlerThread thread = new HandlerThread("TT-CaptureWork");
        thread.start();
        workHandler = new Handler(thread.getLooper());
        wakeLock = ((PowerManager) service.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "galbemex:capture");
        wakeLock.setReferenceCounted(false);
    }

    /** The client transmits: it takes the voice from now on, and the first one opens the microphone. */
    public void start(TeamTalkBase client) {
        synchronized (lock) {
            if (!consumers.contains(client)) {
                consumers.add(client);
            }
            if (running) {
                return;
            }
            config = new AudioConfig2(1, SAMPLE_RATE, SAMPLE_RATE / 25, "pcm", 0, 0f, false, 0, 100, false, false);
            RecordingSession opened = openSession(config);
            if (opened == null) {
                Log.e("galbemex", "Failed to open capture session");
                return;
            }
            session = opened;
            primaryRecord = opened.primaryRecord;
            running = true;
            ready = true;
            lastStartedAt = SystemClock.uptimeMillis();
            wakeLock.acquire();
            EffectsProcessor.lastState = null;
            Resampler.reset();
            releaseResources();
            noiseProcessor = opened.useOffload ? new RNNoiseProcessor(SAMPLE_RATE, opened.channelCount) : null;
            captureThread = new Thread(new CaptureTask(this, opened, 0), "TT-ExperimentalCapture");
            captureThread.start();
        }
    }

    /** The client stops transmitting; with no client left the session stops in the background. */
    public void stop(TeamTalkBase client) {
        synchronized (lock) {
            consumers.remove(client);
            if (consumers.isEmpty()) {
                Thread thread = captureThread;
                workHandler.post(new EventTask(detachSession(true), 10, thread));
            }
        }
    }

    /** The service ends: the capture stops and its work thread with it. */
    public void release() {
        synchronized (lock) {
            consumers.clear();
            Thread thread = captureThread;
            new EventTask(detachSession(true), 10, thread).run();
            releaseResources();
        }
        workHandler.getLooper().quitSafely();
    }

    /** Takes the session away from the capture loop, which then ends; the caller stops it. */
    public RecordingSession detachSession(boolean stopping) {
        RecordingSession detached = session;
        session = null;
        primaryRecord = null;
        running = false;
        captureThread = null;
        if (stopping) {
            ready = false;
            wakeLock.release();
        }
        return detached;
    }

    public void releaseResources() {
        RNNoiseProcessor processor = noiseProcessor;
        noiseProcessor = null;
        if (processor != null) {
            processor.release();
        }
    }

    /**
     * An AudioRecord on the chosen source and device, recording: at the configuration's rate, else
     * at a rate the device takes (the Resampler makes up the difference). Null when none opens.
     */
    public RecordingSession openSession(AudioConfig2 config) {
        SharedPreferences prefs = ClientPrefs.getGlobalPrefs(teamTalkService);
        int source = prefs.getInt("capture_mode", MediaRecorder.AudioSource.VOICE_COMMUNICATION);
        int mask = config.channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int blockBytes = config.frameSize * config.channels * 2;
        for (int rate : new int[] {config.sampleRate, 16000, 8000}) {
            int minSize = AudioRecord.getMinBufferSize(rate, mask, AudioFormat.ENCODING_PCM_16BIT);
            if (minSize <= 0) {
                continue;
            }
            AudioRecord record;
            try {
                record = new AudioRecord.Builder().setAudioSource(source)
                        .setAudioFormat(new AudioFormat.Builder().setSampleRate(rate).setChannelMask(mask)
                                .setEncoding(AudioFormat.ENCODING_PCM_16BIT).build())
                        .setBufferSizeInBytes(Math.max(minSize, blockBytes * 2)).build();
            } catch (UnsupportedOperationException | SecurityException e) {
                continue;
            }
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                continue;
            }
            record.setPreferredDevice(inputDevice(prefs.getString("input_device", "")));
            // The platform suppresses noise for voice calls; other sources get RNNoise.
            RecordingSession opened = new RecordingSession(record, null, config.channels,
                    blockBytes * rate / config.sampleRate, AudioFormat.ENCODING_PCM_16BIT, source, 1f, 0, 0,
                    source != MediaRecorder.AudioSource.VOICE_COMMUNICATION, true);
            opened.silenceListened = true;
            if (Build.VERSION.SDK_INT >= 29) {
                opened.callback = new RecordingConfigListener(this, opened);
                record.registerAudioRecordingCallback(executor, opened.callback);
            }
            try {
                record.startRecording();
            } catch (IllegalStateException e) {
                opened.release();
                continue;
            }
            return opened;
        }
        return null;
    }

    private AudioDeviceInfo inputDevice(String id) {
        AudioManager audioManager = (AudioManager) teamTalkService.getSystemService(Context.AUDIO_SERVICE);
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)) {
            if (String.valueOf(device.getId()).equals(id)) {
                return device;
            }
        }
        return null;
    }

    /** The capture loop of one session: it ends once the session is detached; a failed read reopens the microphone. */
    public void runCapture(RecordingSession recording) {
        AudioRecord record = recording.primaryRecord;
        int rate = record.getSampleRate();
        int mask = recording.channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        byte[] buffer = new byte[recording.bufferSize];
        while (running && session == recording) {
            int read = record.read(buffer, 0, buffer.length);
            if (read < 0) {
                Log.w("galbemex", "Capture read failed: " + read);
                restartCapture();
                return;
            }
            if (read == 0) {
                continue;
            }
            AudioConfig2 current = config;
            byte[] pcm = Resampler.resample(buffer, read, rate, current.sampleRate, recording.channelCount);
            RNNoiseProcessor processor = noiseProcessor;
            if (processor != null) {
                processor.process(pcm, 0, pcm.length, recording.channelCount, mask);
            }
            EffectsProcessor.processAudio(pcm.length, current.sampleRate, recording.channelCount, pcm);
            AudioBlock block = new AudioBlock();
            block.lpRawAudio = pcm;
            block.nSampleRate = current.sampleRate;
            block.nChannels = recording.channelCount;
            block.nSamples = pcm.length / (2 * recording.channelCount);
            for (TeamTalkBase client : consumers) {
                client.insertAudioBlock(block);
            }
        }
    }

    /** The system silenced the microphone, or let it go again: the user is told once per change. */
    public void notifySilenced(boolean silenced) {
        if (this.silenced == silenced) {
            return;
        }
        this.silenced = silenced;
        ServerListUtils.showMessage(teamTalkService, silenced ? R.string.capture_silenced : R.string.capture_resumed);
    }

    public void restartCapture() {
        restartRunnable.run();
    }
}
