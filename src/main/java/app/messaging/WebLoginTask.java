/*
 * Performs a web login in an AsyncTask. onPreExecute reads the stored username and token from
 * preferences and the server's access token on the calling thread. doInBackground URL-encodes them
 * into a clientauth query, fetches XML and extracts /teamtalk/galbemex/username. onPostExecute
 * then either stores that name in the server entry and logs in, or disconnects and reports an
 * authentication error. The three string fields carry data between these steps, and username is
 * reused: it holds the input before the request and the result after it.
 */
package app.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import dk.galbemex.ClientErrorMsg;
import dk.galbemex.ServerProperties;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ClientPrefs;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import testing.mrido1.gui.R;

import app.listeners.ServerListUtils;

public final class WebLoginTask extends AsyncTask<Void, Void, Void> {
    /** The web login service; ClientPrefs.serviceUrl may point it at another host. */
    public static final String WEB_LOGIN_URL = "https://www.galbemex.dk/teamtalk/weblogin.php?";

    public String username = "", token = "", accesstoken = "";
    public final TeamTalkService service;
    public WebLoginTask(TeamTalkService service) {
        this.service = service;
    }

    /**
     * This runs on a background thread and only sets fields; the login or the error handling
     * happens in onPostExecute.
     */
    @Override
    public final Void doInBackground(Void... params) {
        Context context = service.getBaseContext();
        // The raw values are the fallback, so if encoding throws they are sent unencoded.
        String unamenc = username, tokenenc = token, accesstokenenc = accesstoken;
        try {
            unamenc = URLEncoder.encode(unamenc, "UTF-8");
            tokenenc = URLEncoder.encode(tokenenc, "UTF-8");
            accesstokenenc = URLEncoder.encode(accesstokenenc, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            Log.e("galbemex", "Failed to encode authentication parameters", e);
        }
        // The client query from buildClientQuery comes first, and the fixed parameters follow,
        // joined with &.
        String header = ClientPrefs.buildClientQuery(context);
        String surl = ClientPrefs.serviceUrl(context, WEB_LOGIN_URL + header + "&service=galbemex&action=clientauth&username=" + unamenc + "&token=" + tokenenc + "&accesstoken=" + accesstokenenc);

        String xml = ServerListUtils.httpGet(surl);
        // Cleared before parsing, so any failure below leaves it empty, which onPostExecute treats
        // as a refused login.
        username = "";

        try {
            InputSource inputSource = new InputSource( new StringReader(xml));
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Refusing DOCTYPE declarations keeps the parser from reading DTDs or expanding
                // entities from the reply.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }
            catch (ParserConfigurationException ignored) {
                // parser lacks the feature; at least leave entity references unexpanded
                factory.setExpandEntityReferences(false);
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(inputSource);

            XPathFactory xFactory = XPathFactory.newInstance();
            XPath xpath = xFactory.newXPath();

            // A STRING result for a missing path is an empty string, so a reply without this
            // element also ends as a refused login.
            username = (String) xpath.evaluate("/teamtalk/galbemex/username", document, XPathConstants.STRING);
        }
        catch (XPathExpressionException e) {
            Log.e("galbemex", "XPath failed: " + e);
        }
        catch (ParserConfigurationException e) {
            Log.e("galbemex", "Parser cfg failed: " + e);
        }
        catch (IOException e) {
            Log.e("galbemex", "XML IOException: " + e);
        }
        catch (SAXException e) {
            Log.e("galbemex", "XML SAXException: " + e);
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (username.length() > 0) {
            service.serverEntry.username = username;
            // login then uses the name the server returned, not the one read from preferences.
            service.login();
        }
        else {
            // Ends the attempt as a refused login does: disconnected, no retry, and the connecting
            // screen shows the text as its command error.
            service.disconnectNow();
            ClientErrorMsg errmsg = new ClientErrorMsg();
            errmsg.szErrorMsg = service.getString(R.string.text_weblogin_authfailure);
            service.eventHandler.dispatchCmdError(errmsg);
        }
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        // get galbemex authentication credentials
        SharedPreferences prefs = service.getPreferences();
        // Missing preferences give empty strings, which are still sent.
        username = prefs.getString("galbemex_username", "");
        token = prefs.getString("galbemex_token", "");

        // get access-token for GalbeMex.dk auth
        ServerProperties props = new ServerProperties();
        // If the properties cannot be read, accesstoken keeps its empty initial value.
        if (service.ttclient.getServerProperties(props))
            accesstoken = props.szAccessToken;
    }
}
