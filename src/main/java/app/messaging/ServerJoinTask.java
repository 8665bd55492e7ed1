/*
 * Runs one of four jobs chosen by kind. Kind 0 reports voice activation. Kinds 1 and 2 form a
 * chain: kind 1 looks up a join code on a background thread and then posts a new kind-2 task,
 * carrying the result vector and the same flag, to the UI thread to act on it. The default kind
 * installs a sound theme and posts SoundThemeInstallTask with 0 on success or 1 on IOException.
 */
package app.messaging;

import android.content.ContextWrapper;
import android.util.Log;

import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.ServerEntry;
import dk.galbemex.data.SoundThemeCatalogManager.SoundThemeCatalogItem;
import dk.galbemex.data.SoundThemeCatalogManager;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.ServerListActivity;
import dk.galbemex.gui.SoundThemeCatalogActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

import testing.mrido1.gui.R;

import app.listeners.ServerListUtils;
import app.listeners.SoundThemeInstallTask;

public final class ServerJoinTask implements Runnable
{
    /** Selects which body to execute. */
    public final int kind;
    /** Owning service / activity. */
    public final ContextWrapper context;
    /** Join code, server list or catalog item. */
    public final Object payload;
    /** Flag passed on to the chosen job. */
    public final boolean flag;

    public ServerJoinTask(ContextWrapper holder, Object channelObj, boolean flag2, int idx) {
        kind = idx;
        context = holder;
        payload = channelObj;
        flag = flag2;
    }

    @Override
    public final void run() {
        int i = kind;
        Object channelObj = payload;
        boolean flag2 = flag;
        ContextWrapper obj = context;
        switch (i) {
        case 0: { // Reports voice activity to the service and the main activity
            TeamTalkService service = (TeamTalkService) obj;
            // Does nothing unless voice activation is enabled; the toggle state is set both before
            // and after the main activity is told.
            if (service.voiceActivationEnabled) {
                service.setToggleState(flag2);
                MainActivity mainActivity = service.mainActivity;
                if (mainActivity != null)
                    mainActivity.onVoiceActivation(flag2);
                service.setToggleState(flag2);
            }
            return;
        }
        case 1: { // Looks up a server by join code and continues on the UI thread
            ServerListActivity activity = (ServerListActivity) obj;
            String joinCode = (String) channelObj;
            try {
                // If encoding fails, the error is logged and the raw join code is used in the
                // query.
                joinCode = URLEncoder.encode(joinCode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("ttclient", "Failed to encode join code", e);
            }
            // The base query ends with "&" so the client query string can be added straight after
            // it.
            String url = ClientPrefs.serviceUrl(activity, "https://www.directory.example/teamtalk/tt5servers.php?action=joincode&joincode=" + joinCode + "&");
            url += ClientPrefs.buildClientQuery(activity);
            // The variable now holds the response body; an empty body leaves the server list
            // empty, which case 2 reports as an error.
            url = ServerListUtils.httpGet(url);
            Vector<ServerEntry> servers = new Vector<>();
            if (!url.isEmpty())
                servers = ServerListUtils.fromXml(url);
            activity.runOnUiThread(new ServerJoinTask(activity, servers, flag2, 2));
            return;
        }
        case 2: { // Joins or previews a join-code server result on the UI thread
            ServerListActivity activity = (ServerListActivity) obj;
            Vector<ServerEntry> servers = (Vector<ServerEntry>) channelObj;
            // Exactly one match is accepted; zero or, say, two results both show the
            // err_enter_joincode message.
            if (servers.size() == 1) {
                ServerEntry server = servers.firstElement();
                // When the flag is set, a copy of the entry is saved to the list before the server
                // is opened.
                if (flag2)
                    activity.addServer(server.copy());
                if (server != null)
                    activity.currentServerKey = ServerListActivity.serverKey(server);
                activity.openServer(server);
            } else
                ServerListUtils.showMessage(activity, activity.getString(R.string.err_enter_joincode));
            return;
        }
        default: { // Installs the selected theme in a background thread
            SoundThemeCatalogActivity activity = (SoundThemeCatalogActivity) obj;
            SoundThemeCatalogItem theme = (SoundThemeCatalogItem) channelObj;
            int drift = SoundThemeCatalogActivity.defaultMode;
            try {
                // Runs on the calling thread; only IOException is caught, so any other exception
                // propagates out of run().
                SoundThemeCatalogManager.installTheme(activity, theme, flag2);
                activity.runOnUiThread(new SoundThemeInstallTask(activity, theme, 0));
            } catch (IOException e) {
                activity.runOnUiThread(new SoundThemeInstallTask(activity, theme, 1));
            }
        }
        }
    }
}
