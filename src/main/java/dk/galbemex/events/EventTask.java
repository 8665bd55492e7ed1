/*
 * Packs a kind code, a target object and an argument into one Runnable, so that different kinds of
 * work can be handed to a thread, a Handler or runOnUiThread as a single object. run() switches on
 * the kind and casts the target and argument to the types that branch expects. A kind paired with
 * objects of the wrong types fails with a ClassCastException when run. Kinds 19 and 20 do blocking
 * network work and post their results back with runOnUiThread: kind 20 posts a new EventTask of
 * kind 21 on success or 22 on an IOException. Any kind without a case falls to the default branch,
 * which expects a Context and a String.
 */
package dk.galbemex.events;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import app.transport.store.FrameCodec;

import com.google.gson.JsonObject;

import app.core.DispatchHolder;

import dk.galbemex.BannedUser;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.TextMessage;
import dk.galbemex.UserAccount;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ChunkedTextMessage;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.ElapsedClock;
import dk.galbemex.data.ServerEntry;
import dk.galbemex.data.SoundThemeCatalogManager;
import dk.galbemex.gui.BannedUsersActivity;
import dk.galbemex.gui.BannedUsersBottomSheet;
import dk.galbemex.gui.ServerListActivity;
import dk.galbemex.gui.SoundThemeCatalogActivity;
import dk.galbemex.gui.SoundThemeManagerActivity;
import dk.galbemex.gui.TranslationModelsActivity;
import dk.galbemex.gui.UserAccountsActivity;
import dk.galbemex.gui.UserAccountsBottomSheet;
import dk.galbemex.utils.TranslationCache;
import dk.galbemex.utils.TranslationModelStorageManager;

import androidx.core.content.res.ResourcesCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.LongConsumer;

import testing.mrido1.gui.R;

import app.messaging.RecordingSession;
import app.messaging.RelayClient;
import app.messaging.ServerSession;
import app.messaging.StreamState;

import app.listeners.DeleteModelCallback;
import app.listeners.JoinCodeTask;
import app.listeners.ServerListTask;
import app.listeners.ServerListUtils;
import app.listeners.SortKeyExtractor;
import app.listeners.ViewTranslator;

/* Runnable carrying a task kind, a target and an argument; run() performs the work for the kind. */
public final class EventTask implements Runnable {
    /**
     * Selects the branch in run(); any value without its own case, such as 1, 2, 3 or 8, reaches
     * the default branch.
     */
    public final int kind;
    /**
     * The object the chosen branch acts on: a listener, client, service, activity or Context,
     * depending on the kind.
     */
    public final Object target;
    /**
     * Data for the branch; kinds 10, 14, 15 and 23 accept null here, while the other branches
     * dereference or cast it as given.
     */
    public final Object argument;

    /**
     * Takes the target before the kind, unlike the field order, so the arguments of a call such as
     * new EventTask(activity, 21, list) map to target, kind, argument.
     */
    public EventTask(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        int taskKind = this.kind;
        switch (taskKind) {
            case 0:
                // Kind 0 wraps event dispatch: ExtendedTeamTalkEventHandler.dispatch builds this
                // task when a DispatchWrapper is set, so the wrapper decides how the DispatchTask
                // that notifies the listeners is run.
                ExtendedTeamTalkEventHandler.runOnWrapper((ExtendedTeamTalkEventHandler.DispatchWrapper) this.target, (DispatchTask) this.argument);
                break;
            case 4:
                // Kinds 4 to 7 hand a translation model result (a model set, a status flag, an
                // exception or an exception array) to the listener held in target.
                TranslationModelStorageManager.runDeliverDownloadedModels((Consumer) this.target, (Set) this.argument);
                break;
            case 5:
                TranslationModelStorageManager.runDeliverModelStatus((TranslationModelStorageManager.OnModelStatusListener) this.target,
                        (Boolean) this.argument);
                break;
            case 6:
                TranslationModelStorageManager.runDeliverDownloadFailure((TranslationModelStorageManager.OnModelDownloadListener) this.target,
                        (Exception) this.argument);
                break;
            case 7:
                TranslationModelStorageManager.runDeliverClearFailure((TranslationModelStorageManager.OnModelsActionListener) this.target,
                        (Exception[]) this.argument);
                break;
            case 9:
                ((ResourcesCompat.FontCallback) this.target).onFontRetrieved((Typeface) this.argument);
                break;
            case 10: {
                final RecordingSession par = (RecordingSession) this.target;
                final Thread thread = (Thread) this.argument;
                if (par != null) {
                    try {
                        // Stops the capture first; a failure here is only logged, so the join
                        // below still happens.
                        par.stop();
                    } catch (Throwable t2) {
                        Log.w("galbemex", "Error stopping capture session in background", t2);
                    }
                }
                // Joining the current thread could never finish early and would only wait out the
                // timeout, so that case is skipped; other threads get at most 500 ms.
                if (thread != null && thread != Thread.currentThread()) {
                    try {
                        thread.join(500L);
                    } catch (InterruptedException ex3) {
                        // Restores the interrupt flag that join cleared, so code further up can
                        // still see the interruption.
                        Thread.currentThread().interrupt();
                    }
                }
                break;
            }
            case 11: {
                final RelayClient x2 = (RelayClient) this.target;
                final Runnable j = (Runnable) this.argument;
                // Kind 11 runs the given action only while the relay client is not closed;
                // otherwise it is dropped without notice.
                if (!x2.closed) {
                    j.run();
                    break;
                }
                break;
            }
            case 12:
                ((RelayClient) this.target).finishPending((StreamState) this.argument, false);
                break;
            case 13: {
                final RelayClient y = (RelayClient) this.target;
                final TextMessage textMessage = (TextMessage) this.argument;
                // Kind 13 handles an incoming TeamTalk text message for the relay, and ignores it
                // entirely while the relay is not running.
                if (!y.running) {
                    break;
                }
                // Skips messages addressed to another user (a target of 0 is accepted), messages
                // from senders the relay cannot talk to, and any with bMore set.
                if ((textMessage.nToUserID != 0 && textMessage.nToUserID != y.selfUserId) || !y.isRelayCapable(textMessage.nFromUserID) || textMessage.bMore) {
                    break;
                }
                try {
                    // The store joins pieces per sender using a monotonic millisecond time; a null
                    // result means no complete frame is available yet, so nothing is done.
                    final JsonObject reassemble = y.store.reassemble(textMessage.nFromUserID, TimeUnit.NANOSECONDS.toMillis(System.nanoTime()), textMessage.szMessage);
                    if (reassemble != null) {
                        final String op = FrameCodec.getStringField(24, reassemble, "op");
                        // Only two pairs are acted on: type 4 with a bind op goes to the bind
                        // handler, type 1 with a DATA op to the payload handler; every other
                        // combination is ignored.
                        if (textMessage.nMsgType == 4 && (op.equals("BIND_REQUEST") || op.equals("BIND_RESPONSE"))) {
                            y.handleBindRequest(textMessage.nFromUserID, reassemble);
                            break;
                        }
                        if (textMessage.nMsgType == 1 && op.equals("DATA")) {
                            y.handleEncryptedPayload(textMessage.nFromUserID, reassemble, "tt");
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
                catch (Exception ex4) {
                    // Any failure in reassembly or handling is logged and the sender is dropped,
                    // so that peer's relay state is discarded.
                    RelayClient.logPeerError("TEAMTALK_PACKET_REJECTED", textMessage.nFromUserID, ex4);
                    y.dropPeer(textMessage.nFromUserID);
                    break;
                }
            }
            case 14: {
                final TeamTalkService process = (TeamTalkService) this.target;
                final ServerEntry serverEntry = (ServerEntry) this.argument;
                ServerEntry serverEntry2;
                // Kind 14 stores copy() of the given entry rather than the caller's object; a null
                // entry leaves the service with no entry.
                if (serverEntry != null) {
                    serverEntry2 = serverEntry.copy();
                }
                else {
                    serverEntry2 = null;
                }
                process.serverEntry = serverEntry2;
                // The channel path and name are cleared before the restore below, so values from
                // the previous server cannot survive if nothing is restored.
                process.channelPath = "";
                process.channelName = "";
                ClientPrefs.restoreLastChannel(process.getApplicationContext(), process.profileId, process.serverEntry);
                break;
            }
            case 15: {
                final TeamTalkService service = (TeamTalkService) this.target;
                final String nickname = (String) this.argument;
                final TeamTalkBase teamTalk = service.ttclient;
                // Without a client nothing happens, not even the update of the stored entry or of
                // the clock.
                if (teamTalk != null) {
                    // A null nickname is sent as an empty string, and the same empty string is
                    // stored in the entry below.
                    teamTalk.doChangeNickname(nickname != null ? nickname : "");
                    final ServerEntry serverEntry3 = service.serverEntry;
                    if (serverEntry3 != null) {
                        String nickname3;
                        if (nickname != null) {
                            nickname3 = nickname;
                        }
                        else {
                            nickname3 = "";
                        }
                        serverEntry3.nickname = nickname3;
                    }
                    long elapsedRealtime;
                    try {
                        elapsedRealtime = SystemClock.elapsedRealtime();
                    }
                    catch (Throwable t3) {
                        // Falls back to wall-clock time if elapsedRealtime throws; the two clocks
                        // count from different starting points.
                        elapsedRealtime = System.currentTimeMillis();
                    }
                    ElapsedClock.update(elapsedRealtime);
                }
                break;
            }
            case 16: {
                final DispatchHolder dispatchHolder = (DispatchHolder) this.target;
                final ChunkedTextMessage message = (ChunkedTextMessage) this.argument;
                // A released session gets nothing, so a late message cannot reach its handler.
                if (((ServerSession) dispatchHolder.payload).released) {
                    break;
                }
                final RelayClient relayClient = ((ServerSession) dispatchHolder.payload).taskQueue;
                // Forward only while the relay is running and the message belongs to its current generation.
                if (relayClient.running && relayClient.generation == message.status
                        && (((ServerSession) dispatchHolder.payload).client.getFlags() & 0x8000) != 0x0) {
                    ((ServerSession) dispatchHolder.payload).eventHandler.dispatchTextMessage(message);
                }
                break;
            }
            case 17: {
                final BannedUsersActivity bannedUsersActivity = (BannedUsersActivity) this.target;
                final BannedUser bannedUser = (BannedUser) this.argument;
                // Kind 17 adds a ban to the activity list unless an entry with the same IP,
                // username, channel path and ban types is already there.
                final ArrayList bannedUsers = bannedUsersActivity.bannedUsers;
                final int size = bannedUsers.size();
                for (int i = 0; i < size; i++) {
                    final BannedUser u7 = (BannedUser) bannedUsers.get(i);
                    if (TextUtils.equals(u7.szIPAddress, bannedUser.szIPAddress)
                            && TextUtils.equals(u7.szUsername, bannedUser.szUsername)
                            && TextUtils.equals(u7.szChannelPath, bannedUser.szChannelPath)
                            && u7.uBanTypes == bannedUser.uBanTypes) {
                        // A duplicate returns at once, so the list is neither sorted nor redrawn.
                        return;
                    }
                }
                bannedUsers.add(bannedUser);
                // Re-sorts the whole list after each insertion by the key from SortKeyExtractor in
                // mode 0, ignoring case.
                Collections.sort(bannedUsers, Comparator.comparing(new SortKeyExtractor(0, bannedUsersActivity), String.CASE_INSENSITIVE_ORDER));
                bannedUsersActivity.adapter.notifyDataSetChanged();
                break;
            }
            case 18: {
                final BannedUsersBottomSheet bannedUsersBottomSheet = (BannedUsersBottomSheet) this.target;
                final BannedUser bannedUser2 = (BannedUser) this.argument;
                final ArrayList bannedUsers = bannedUsersBottomSheet.bannedUsers;
                // For example uBanTypes 3 has bit 1 set, so it counts as a channel ban and is only
                // added to a sheet whose channelId is not 0.
                final boolean channelBan = (bannedUser2.uBanTypes & 1) != 0;
                // The server sheet (channel 0) lists bans without flag 1, a channel sheet those with it.
                if (bannedUsersBottomSheet.channelId == 0 ? channelBan : !channelBan) {
                    break;
                }
                final int size = bannedUsers.size();
                for (int i = 0; i < size; i++) {
                    final BannedUser u8 = (BannedUser) bannedUsers.get(i);
                    if (TextUtils.equals(u8.szIPAddress, bannedUser2.szIPAddress)
                            && TextUtils.equals(u8.szUsername, bannedUser2.szUsername)
                            && TextUtils.equals(u8.szChannelPath, bannedUser2.szChannelPath)
                            && u8.uBanTypes == bannedUser2.uBanTypes) {
                        return;
                    }
                }
                bannedUsers.add(bannedUser2);
                bannedUsers.sort(Comparator.comparing(new SortKeyExtractor(1, bannedUsersBottomSheet), String.CASE_INSENSITIVE_ORDER));
                // The adapter can be null; the list is still updated and sorted, just not redrawn.
                if (bannedUsersBottomSheet.adapter != null) {
                    bannedUsersBottomSheet.adapter.notifyDataSetChanged();
                    break;
                }
                break;
            }
            case 19: {
                final ServerListActivity serverListActivity = (ServerListActivity) this.target;
                final ServerEntry serverEntry4 = (ServerEntry) this.argument;
                try {
                    // Builds the join-code URL from the profile's stored username and token, with
                    // empty strings when either is missing.
                    final String buildJoinCodeUrl = ClientPrefs.buildJoinCodeUrl(serverListActivity,
                            ClientPrefs.openProfilePrefs(serverListActivity, serverListActivity.profileId).getString("galbemex_username", ""),
                            ClientPrefs.openProfilePrefs(serverListActivity, serverListActivity.profileId).getString("galbemex_token", ""));
                    // Only this one entry is serialised; a null result is turned into an exception
                    // so the failure path below handles it.
                    final String xml = ServerListUtils.toXml(new Vector<>(Collections.singletonList(serverEntry4)));
                    if (xml == null) {
                        throw new Exception("Failed to generate XML");
                    }
                    final HttpURLConnection connection = (HttpURLConnection)new URL(buildJoinCodeUrl).openConnection();
                    try {
                        // Sends the XML as the body of a POST, encoded as UTF-8.
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "text/xml");
                        connection.setDoOutput(true);
                        final OutputStream outputStream = connection.getOutputStream();
                        outputStream.write(xml.getBytes("UTF-8"));
                        outputStream.flush();
                        outputStream.close();
                        final int responseCode = connection.getResponseCode();
                        // Any status other than 200, including other 2xx codes, counts as a
                        // failure.
                        if (responseCode != 200) {
                            throw new Exception("HTTP response " + responseCode);
                        }
                        // readLine drops line endings, so the response lines are joined with
                        // nothing between them before parsing.
                        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        final StringBuilder sb = new StringBuilder();
                        while (true) {
                            final String line = bufferedReader.readLine();
                            if (line == null) {
                                break;
                            }
                            sb.append(line);
                        }
                        bufferedReader.close();
                        final Vector fromXml = ServerListUtils.fromXml(sb.toString());
                        // The parsed response must yield at least one entry, and the first must
                        // carry a non-empty join code.
                        if (fromXml.isEmpty() || ((ServerEntry) fromXml.get(0)).joincode == null || ((ServerEntry) fromXml.get(0)).joincode.isEmpty()) {
                            throw new Exception("Join code not found in response");
                        }
                        final String joincode = ((ServerEntry) fromXml.get(0)).joincode;
                        // The join code is shown through JoinCodeTask on the UI thread, since this
                        // branch does its network work on the calling thread.
                        serverListActivity.runOnUiThread(new JoinCodeTask(serverListActivity, joincode, 1));
                        break;
                    } finally {
                        // Disconnects whether the request succeeds or throws, before the catch
                        // below runs.
                        connection.disconnect();
                    }
                }
                catch (Exception ex) {
                    Log.e("galbemex", "Failed to generate join code", ex);
                    // Every failure, from URL building to parsing, ends in the same ServerListTask
                    // with mode 1 on the UI thread.
                    serverListActivity.runOnUiThread(new ServerListTask(serverListActivity, 1));
                    break;
                }
            }
            case 20: {
                final SoundThemeCatalogActivity soundThemeCatalogActivity = (SoundThemeCatalogActivity) this.target;
                final String s = (String) this.argument;
                try {
                    // Fetches the catalog on the calling thread; only an IOException leads to kind
                    // 22, and other exceptions propagate out of run().
                    final ArrayList fetchCatalog = SoundThemeCatalogManager.fetchCatalog(s);
                    soundThemeCatalogActivity.runOnUiThread(new EventTask(soundThemeCatalogActivity, 21, fetchCatalog));
                }
                catch (IOException ex6) {
                    soundThemeCatalogActivity.runOnUiThread(new EventTask(soundThemeCatalogActivity, 22, ex6));
                }
                break;
            }
            case 21: {
                final SoundThemeCatalogActivity soundThemeCatalogActivity2 = (SoundThemeCatalogActivity) this.target;
                final ArrayList list2 = (ArrayList) this.argument;
                // Replaces the whole list with the fetched items instead of merging them.
                soundThemeCatalogActivity2.items.clear();
                soundThemeCatalogActivity2.items.addAll(list2);
                soundThemeCatalogActivity2.adapter.notifyDataSetChanged();
                soundThemeCatalogActivity2.showLoading(false);
                final boolean b = soundThemeCatalogActivity2.items.isEmpty();
                soundThemeCatalogActivity2.emptyView.setText(R.string.sound_theme_catalog_empty);
                // 0 and 8 are View.VISIBLE and View.GONE; with an empty catalog the empty text
                // shows and the list is hidden, otherwise the reverse.
                soundThemeCatalogActivity2.emptyView.setVisibility(b ? 0 : 8);
                soundThemeCatalogActivity2.recyclerView.setVisibility(!b ? 0 : 8);
                break;
            }
            case 22: {
                final SoundThemeCatalogActivity soundThemeCatalogActivity3 = (SoundThemeCatalogActivity) this.target;
                soundThemeCatalogActivity3.items.clear();
                soundThemeCatalogActivity3.adapter.notifyDataSetChanged();
                soundThemeCatalogActivity3.showLoading(false);
                // The error text includes the exception message, which can be null.
                soundThemeCatalogActivity3.emptyView.setText((CharSequence)ViewTranslator.getTranslatedFormattedText(soundThemeCatalogActivity3.getResources(), R.string.sound_theme_catalog_error, new Object[] { ((IOException)this.argument).getMessage() }));
                soundThemeCatalogActivity3.emptyView.setVisibility(0);
                soundThemeCatalogActivity3.recyclerView.setVisibility(8);
                // Duration 0 is Toast.LENGTH_SHORT; the same text is also announced for screen
                // readers.
                Toast.makeText((Context)soundThemeCatalogActivity3, R.string.sound_theme_catalog_load_failed, 0).show();
                soundThemeCatalogActivity3.announce(soundThemeCatalogActivity3.getString(R.string.sound_theme_catalog_load_failed));
                break;
            }
            // Does nothing once the activity is finishing or destroyed. A given runnable replaces
            // the default recovery, which reloads the list.
            case 23: {
                final SoundThemeManagerActivity soundThemeManagerActivity = (SoundThemeManagerActivity) this.target;
                final Runnable runnable = (Runnable) this.argument;
                if (!soundThemeManagerActivity.isFinishing() && !soundThemeManagerActivity.isDestroyed()) {
                    // Duration 1 is Toast.LENGTH_LONG.
                    Toast.makeText((Context)soundThemeManagerActivity, R.string.sound_theme_action_failed, 1).show();
                    if (runnable != null) {
                        runnable.run();
                        break;
                    }
                    soundThemeManagerActivity.loadThemes();
                    break;
                }
                else {
                    break;
                }
            }
            case 24: {
                final TranslationModelsActivity translationModelsActivity = (TranslationModelsActivity) this.target;
                final String s2 = (String) this.argument;
                // The pending language is set and the list redrawn before the delete starts, so
                // the UI can show that model as in progress until DeleteModelCallback reports
                // back.
                translationModelsActivity.pendingLanguage = s2;
                translationModelsActivity.renderModels();
                translationModelsActivity.translationManager.deleteModel(s2, new DeleteModelCallback(translationModelsActivity, s2));
                break;
            }
            default: {
                final Context context = (Context) this.target;
                final String str = (String) this.argument;
                // Uses the application context, so the toast does not depend on an activity
                // window.
                Toast.makeText(context.getApplicationContext(), str, Toast.LENGTH_LONG).show();
                // An Activity announces through its window's decor view; any other Context sends
                // an announcement event, and only when accessibility is enabled.
                if (context instanceof Activity) {
                    final View decorView = ((Activity) context).getWindow().getDecorView();
                    if (decorView != null) {
                        decorView.announceForAccessibility(str);
                    }
                } else {
                    final AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                    if (accessibilityManager != null && accessibilityManager.isEnabled()) {
                        final AccessibilityEvent obtain = AccessibilityEvent.obtain();
                        obtain.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                        // The event reports ServerListUtils as its class name and the context's
                        // package as its source.
                        obtain.setClassName(ServerListUtils.class.getName());
                        obtain.setPackageName(context.getPackageName());
                        obtain.getText().add(str);
                        accessibilityManager.sendAccessibilityEvent(obtain);
                    }
                }
                break;
            }
        }
    }
}
