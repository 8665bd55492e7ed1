/*
 * Runs one of three background jobs chosen by kind: starting conversation recording for the joined
 * channel, publishing one server entry as XML, or running a sound theme operation. The three
 * Object slots mean different things for each job and are cast to the type that job expects, so a
 * task built with the wrong kind fails with ClassCastException. The recording job reports back by
 * writing into the caller's ServerSession and boolean array. The other two jobs report back by
 * posting a runnable to the activity's UI thread.
 */
package app.messaging;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Environment;
import android.util.Log;

import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.ServerEntry;
import dk.galbemex.events.EventTask;
import dk.galbemex.gui.ServerListActivity;
import dk.galbemex.gui.SoundThemeManagerActivity;

import app.listeners.ServerListTask;
import app.listeners.ThemeOperation;
import app.listeners.ServerListUtils;
import app.util.RecordingStorage;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Vector;
import java.util.function.Consumer;

public final class BackgroundActionTask implements Runnable {

    /** Selects which job this task runs. */
    public final int kind;
    /** Context wrapper captured at creation time. */
    public final ContextWrapper context;
    /** First payload (folder name, host, or theme operation). */
    public final Object payload;
    /** Second payload (session state, publish parameter, or result callback). */
    public final Object extra;
    /** Third payload (started flag array, server entry, or failure runnable). */
    public final Object data;

    public BackgroundActionTask(ContextWrapper wrapper, Object first, Object second, Object third, int i) {
        kind = i;
        context = wrapper;
        payload = first;
        extra = second;
        data = third;
    }

    @Override
    public final void run() {
        int i = kind;
        Object extra2 = data;
        Object obj = extra;
        Object obj2 = payload;
        ContextWrapper wrapper = context;
        switch (i) {
        case 0: { // Starts conversation recording for the joined channel
            TeamTalkService tts = (TeamTalkService) wrapper;
            String fileName = (String) obj2;
            ServerSession sess = (ServerSession) obj;
            boolean[] started = (boolean[]) extra2;
            // Returns without recording when no channel is joined or its codec type is 0;
            // started[0] then stays false, which is how the caller learns nothing began.
            if (tts.joinedChannel == null || tts.joinedChannel.audiocodec.nCodec == 0) return;
            if (!"mounted".equals(Environment.getExternalStorageState())) return;
            // Only two mask bits are kept: bit 1 asks for one muxed file and bit 2 for per-stream
            // recording, so a stored 7 becomes 3 (both). The stream types keep only the bits for 1
            // and 4, so a stored 6 becomes 4; if either result is 0 there is nothing to record.
            int mask = tts.getPrefs().getInt("conversation_recording_mode", 1) & 3;
            int modes = tts.getPrefs().getInt("conversation_recording_stream_types", 1) & 5;
            if (mask == 0 || modes == 0) return;
            File file = RecordingStorage.getRecordingsDirectory(tts, fileName);
            if (!file.isDirectory() && !file.mkdirs()) return;
            int format = tts.getPrefs().getInt("conversation_recording_format", 2);
            // Any format other than 1 becomes 2, so a stored 3 records as 2; format 1 gives an
            // ".ogg" name and 2 a ".wav" name below.
            if (format != 1) format = 2;
            String sessionPath = file.getAbsolutePath();
            if ((mask & 1) != 0) {
                String s = format == 1 ? ".ogg" : ".wav";
                File wav = new File(file, "conversation-" + System.currentTimeMillis() + s);
                // If the muxed recording cannot start, the job returns before per-stream recording
                // and before the session is marked, so a half-started recording is never reported.
                if (!tts.ttclient.startRecordingMuxedStreams(modes, tts.joinedChannel.audiocodec, wav.getAbsolutePath(), format))
                    return;
                // The session path points at the muxed file when one exists; otherwise it stays
                // the recordings directory.
                sessionPath = wav.getAbsolutePath();
            }
            if ((mask & 2) != 0)
                tts.startStreamRecording(file, format, true);
            // The session fields hold the recording state: nickname is the session path, password
            // is the directory, maxUsers is the mask and maxChannels is the format.
            sess.recording = true;
            sess.nickname = sessionPath;
            sess.password = file.getAbsolutePath();
            sess.maxUsers = mask;
            sess.maxChannels = format;
            // Set last, so it is true only after every earlier step succeeded.
            started[0] = true;
            return;
        }
        case 1: { // Publishes a server entry as XML to the server list
            ServerListActivity act = (ServerListActivity) wrapper;
            String host = (String) obj2;
            String channel = (String) obj;
            ServerEntry entry = (ServerEntry) extra2;
            try {
                String url = ClientPrefs.buildPublishUrl(act, host, channel);
                // The entry is wrapped in a one-element Vector because the XML builder takes a
                // list.
                Vector<ServerEntry> entries = new Vector<>(Collections.singletonList(entry));
                String xml = ServerListUtils.toXml(entries);
                if (xml == null)
                    throw new Exception("Failed to generate XML");
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                try {
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "text/xml");
                    conn.setDoOutput(true);
                    // The stream is closed by try-with-resources before the response code is read.
                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(xml.getBytes("UTF-8"));
                        os.flush();
                    }
                    int responseCode = conn.getResponseCode();
                    // Only 200 counts as success; any other status, including other 2xx codes,
                    // goes to the failure path.
                    if (responseCode != 200)
                        throw new Exception("HTTP response " + responseCode);
                } finally {
                    // Disconnects on both the success path and the failure path.
                    conn.disconnect();
                }
                // Kind 2 is posted on success and kind 3 from the catch block, so every path ends
                // with one UI-thread callback.
                act.runOnUiThread(new ServerListTask(act, 2));
            } catch (Exception e) {
                Log.e("ttclient", "Failed to publish server", e);
                act.runOnUiThread(new ServerListTask(act, 3));
            }
            return;
        }
        default: { // Runs sound theme operations off the main thread and notifies the completion callback
            // Every kind other than 0 and 1 lands here.
            Activity act = (SoundThemeManagerActivity) wrapper;
            ThemeOperation themeOperation = (ThemeOperation) payload;
            Consumer after = (Consumer) extra;
            Runnable failure = (Runnable) extra2;
            try {
                Object result = themeOperation.run();
                // The callback gets the operation's result on the UI thread; the failure runnable
                // is used only when run() throws.
                act.runOnUiThread(() -> after.accept(result));
            } catch (Exception e) {
                Log.w("SoundThemeManager", "Theme operation failed", e);
                // The failure runnable is wrapped in EventTask with code 23 and posted to the UI
                // thread.
                act.runOnUiThread(new EventTask(act, 23, failure));
            }
        }
        }
    }
}
