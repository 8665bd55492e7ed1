/*
 * Carries out one of several server list outcomes for ServerListActivity, chosen by mode. Modes 0
 * to 3 report join code and publish results with Toasts, dialogs and the status line, which
 * Android requires on the UI thread. Mode 4 passes a URL to ServerListUtils.httpGet and parses the
 * reply as XML. The default mode runs a ServiceFlagTask on the service session. Modes 4 and
 * default hand their results to the UI thread through runOnUiThread.
 */
package app.listeners;

import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.FlagRunnable;
import dk.galbemex.data.VersionCheckResult;
import dk.galbemex.gui.ServerListActivity;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import testing.mrido1.gui.R;
import app.messaging.ServiceFlagTask;

public final class ServerListTask implements Runnable {
    public final ServerListActivity activity;
    public final int mode;

    public ServerListTask(ServerListActivity serverListActivity, int i) {
        this.mode = i;
        this.activity = serverListActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        ServerListActivity serverListActivity = this.activity;
        switch (i) {
            case 0:
                // The same error string goes to both showMessage and the activity's status line.
                ServerListUtils.showMessage(serverListActivity, serverListActivity.getString(R.string.err_genjoincode_no_galbemex_login));
                String string = serverListActivity.getString(R.string.err_genjoincode_no_galbemex_login);
                serverListActivity.showStatus(string);
                return;
            case 1:
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(serverListActivity, R.string.err_genjoincode_failed, 0).show();
                return;
            case 2:
                // A read-only but selectable EditText lets the user select and copy the text.
                // setKeyListener(null) blocks typing while keeping selection.
                TextView textView = new EditText(serverListActivity);
                textView.setText("#teamtalkpublish#");
                textView.setKeyListener(null);
                textView.setTextIsSelectable(true);
                AlertDialog.Builder dialogBuilder = new ConfirmDialogBuilder(serverListActivity);
                dialogBuilder.setTitle(R.string.title_publishserver_completed);
                dialogBuilder.setMessage(R.string.text_publishserver_completed);
                dialogBuilder.setView(textView);
                // The positive button has no listener, so it only dismisses the dialog.
                dialogBuilder.setPositiveButton(android.R.string.ok, null);
                dialogBuilder.setNeutralButton(R.string.text_copy, new DialogClickListener(serverListActivity, 1));
                dialogBuilder.show();
                serverListActivity.showStatus(serverListActivity.getString(R.string.title_publishserver_completed));
                return;
            case 3:
                Toast.makeText(serverListActivity, R.string.err_publishserver_failed, 0).show();
                serverListActivity.showStatus(serverListActivity.getString(R.string.err_publishserver_failed));
                return;
            case 4:
                // The query string is built by ClientPrefs.buildClientQuery for this activity.
                String response = ServerListUtils.httpGet("http://updates.example/teamtalk/tt5update.php?" + ClientPrefs.buildClientQuery(serverListActivity));
                // Stays empty if the reply is empty, has no matching element with a name child, or
                // fails to parse. The empty value is still posted.
                String versionName = "";
                if (!response.isEmpty()) {
                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        // The response comes from the network, so entity references are not expanded
                        factory.setExpandEntityReferences(false);
                        Document parse = factory.newDocumentBuilder().parse(new InputSource(new StringReader(response)));
                        parse.getDocumentElement().normalize();
                        NodeList elementsByTagName = parse.getElementsByTagName("teamtalk");
                        // Every matching element with a name child overwrites versionName, so the
                        // last one in document order wins.
                        for (int index = 0; index < elementsByTagName.getLength(); index++) {
                            Node item = elementsByTagName.item(index);
                            if (item.getNodeType() == 1) {
                                NodeList nameElements = ((Element) item).getElementsByTagName("name");
                                if (nameElements.getLength() > 0) {
                                    versionName = nameElements.item(0).getTextContent();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A parse error is logged and leaves versionName as it was at that point,
                        // which is empty if the parse itself failed.
                        Log.e("chatclient", "Error parsing version XML", e);
                    }
                }
                // The result is posted to the UI thread as a VersionCheckResult, even when it is
                // empty.
                serverListActivity.runOnUiThread(new VersionCheckResult(serverListActivity, versionName));
                return;
            default:
                TeamTalkService service = serverListActivity.getService();
                String requestKey = serverListActivity.profileId;
                // The one-element array lets the task write a flag back. It starts false, so the
                // flag stays false unless the task sets it.
                boolean[] result = new boolean[1];
                service.runOnSession(requestKey, new ServiceFlagTask(service, result, 0));
                // The flag is read as soon as runOnSession returns, so the task must have run by
                // then for its value to count.
                boolean succeeded = result[0];
                // The flag is handed to the UI thread as FlagRunnable mode 4.
                serverListActivity.runOnUiThread(new FlagRunnable(serverListActivity, succeeded, 4));
                return;
        }
    }
}
