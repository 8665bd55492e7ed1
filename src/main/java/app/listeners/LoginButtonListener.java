/*
 * Handles the web login screen's three buttons. Kind 1 removes the stored username and token from
 * the profile prefs and refreshes the views at once. Kinds 0 and 2 read the name and password on
 * the UI thread and build the service URL with action newaccount or auth. They then post the form
 * on the AsyncTask thread pool. The answer comes back on the UI thread: null shows the failure
 * message, while a username and token pair is saved to the profile prefs before updateLoginViews
 * redraws the screen.
 */
package app.listeners;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import dk.galbemex.data.ClientPrefs;
import dk.galbemex.gui.WebLoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import app.messaging.WebLoginTask;

import testing.mrido1.gui.R;

/**
 * The web login screen's buttons: 0 creates an account with the entered name and password, 1
 * forgets the stored login, 2 logs in. The web login service answers a create or log in with the
 * account's username and token, which the profile keeps ("galbemex_username", "galbemex_token")
 * for WebLoginTask and the directory requests.
 */
public final class LoginButtonListener implements View.OnClickListener {
    public final WebLoginActivity activity;
    public final int kind;

    public LoginButtonListener(WebLoginActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 1) {
            ClientPrefs.openProfilePrefs(activity, activity.sessionKey).edit()
                    .remove("galbemex_username").remove("galbemex_token").apply();
            activity.updateLoginViews();
            return;
        }
        // Both fields are read on the UI thread before the background work starts; the name is
        // trimmed, the password is sent exactly as typed.
        String username = ((EditText) activity.findViewById(R.id.bearwareidedit)).getText().toString().trim();
        String password = ((EditText) activity.findViewById(R.id.bearwarepasswdedit)).getText().toString();
        // Kind 0 sends action=newaccount; any other kind that reaches here (2) sends action=auth.
        String url = ClientPrefs.serviceUrl(activity, WebLoginTask.WEB_LOGIN_URL + ClientPrefs.buildClientQuery(activity)
                + "&action=" + (kind == 0 ? "newaccount" : "auth"));
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            String[] login = request(url, username, password);
            // Prefs and views are changed only back on the UI thread.
            activity.runOnUiThread(() -> {
                if (login == null) {
                    ServerListUtils.showMessage(activity, R.string.text_weblogin_authfailure);
                    return;
                }
                ClientPrefs.openProfilePrefs(activity, activity.sessionKey).edit()
                        .putString("galbemex_username", login[0]).putString("galbemex_token", login[1]).apply();
                activity.updateLoginViews();
            });
        });
    }

    /** Posts the name and password; the answer's username and token, or null when it has none. */
    private static String[] request(String url, String username, String password) {
        // Starts as null, so the finally block disconnects only a connection that was actually
        // opened.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                // Both values are URL-encoded, so an "&" or "=" in a password cannot split the
                // form into extra fields.
                out.write(("username=" + URLEncoder.encode(username, "UTF-8") + "&password="
                        + URLEncoder.encode(password, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 counts as a failed login.
            if (connection.getResponseCode() != 200) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Reads 4096-byte chunks until read returns -1 at the end of the stream.
                for (int read; (read = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, read);
                }
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Entity references in the answer are left unexpanded while parsing.
            factory.setExpandEntityReferences(false);
            Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(body.toString("UTF-8"))));
            XPath xpath = XPathFactory.newInstance().newXPath();
            // Each path takes the element two levels below the root, as in
            // <a><b><username>n</username><token>t</token></b></a>; evaluate gives an empty string
            // when the element is missing.
            String name = xpath.evaluate("/*/*/username", document), token = xpath.evaluate("/*/*/token", document);
            // Without a name or a token, the answer counts as a failure.
            return name.isEmpty() || token.isEmpty() ? null : new String[] {name, token};
        } catch (Exception e) {
            // Any network, HTTP or parse error ends as null, which shows the same failure message.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
