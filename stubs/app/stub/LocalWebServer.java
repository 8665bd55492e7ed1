package app.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for the web services the app calls at fixed hosts: the server directory (publishing a
 * server, making a join code, looking a join code up) and the web login (creating an account,
 * logging in, checking a client's login). The tests of the server list start it on this machine
 * and point the app at it with the setting ClientPrefs.WEB_SERVICES_URL (system property
 * "web_services_url"). It answers by the "action" query parameter, from what the app sends:
 * accounts, tokens, public servers and join codes are state kept here. Server entries travel as
 * the app's XML ("server" elements); a login answer is named after the request's folder and its
 * "service" parameter, with the account's username and token.
 */
public final class LocalWebServer {
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    /** username -> {password, token} */
    private final Map<String, String[]> accounts = new HashMap<>();
    /** Published servers, as "server" elements. */
    public final List<String> publicServers = new ArrayList<>();
    /** join code -> "server" element */
    private final Map<String, String> joinCodes = new HashMap<>();
    /** The feedback, telemetry, crash report and update services, answered on this same server. */
    public final FeedbackServices feedback;

    public LocalWebServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        feedback = new FeedbackServices();
        server.start();
    }

    /** The base URL to give the setting, e.g. "http://127.0.0.1:41234". */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (FeedbackServices.serves(exchange.getRequestURI().getPath())) {
            feedback.handle(exchange);
            return;
        }
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String xml = null;
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
        } else if (body.length > 0) {
            xml = new String(body, StandardCharsets.UTF_8);
        }
        String[] folders = exchange.getRequestURI().getPath().split("/");
        String root = folders.length > 2 ? folders[1] : "reply";
        int status = 200;
        String reply;
        try {
            reply = answer(params.getOrDefault("action", ""), params, xml, root);
        } catch (IllegalArgumentException e) {
            status = 403;
            reply = e.getMessage();
        }
        if (reply == null) {
            status = 404;
            reply = "";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized String answer(String action, Map<String, String> p, String xml, String root) {
        String username = p.getOrDefault("username", "");
        switch (action) {
            case "newaccount":
                if (username.isEmpty() || p.getOrDefault("password", "").isEmpty() || accounts.containsKey(username)) {
                    throw new IllegalArgumentException("account exists or is incomplete");
                }
                accounts.put(username, new String[] {p.get("password"), newCode(24)});
                return login(root, p, username);
            case "auth": {
                String[] account = accounts.get(username);
                if (account == null || !account[0].equals(p.getOrDefault("password", ""))) {
                    throw new IllegalArgumentException("wrong username or password");
                }
                account[1] = newCode(24);
                return login(root, p, username);
            }
            case "clientauth":
                checkToken(p);
                return login(root, p, username);
            case "publish":
                checkToken(p);
                publicServers.addAll(servers(xml, null));
                return "<servers/>";
            case "newjoincode": {
                checkToken(p);
                String code = newCode(8);
                List<String> servers = servers(xml, code);
                if (servers.isEmpty()) {
                    throw new IllegalArgumentException("no server");
                }
                joinCodes.put(code, servers.get(0));
                return "<servers>" + servers.get(0) + "</servers>";
            }
            case "joincode": {
                String entry = joinCodes.get(p.getOrDefault("joincode", "").trim().toUpperCase());
                return "<servers>" + (entry != null ? entry : "") + "</servers>";
            }
            default:
                return null;
        }
    }

    private void checkToken(Map<String, String> p) {
        String[] account = accounts.get(p.getOrDefault("username", ""));
        if (account == null || !account[1].equals(p.getOrDefault("token", ""))) {
            throw new IllegalArgumentException("not logged in");
        }
    }

    private String login(String root, Map<String, String> p, String username) {
        String service = p.getOrDefault("service", "account");
        return "<" + root + "><" + service + "><username>" + escape(username) + "</username><token>"
                + escape(accounts.get(username)[1]) + "</token></" + service + "></" + root + ">";
    }

    /** The "server" elements of the document, with the join code put in when one is given. */
    private static List<String> servers(String xml, String joincode) {
        List<String> result = new ArrayList<>();
        if (xml == null) {
            return result;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            NodeList servers = document.getElementsByTagName("server");
            for (int i = 0; i < servers.getLength(); i++) {
                Element server = (Element) servers.item(i);
                if (joincode != null) {
                    NodeList codes = server.getElementsByTagName("joincode");
                    Element code = codes.getLength() > 0 ? (Element) codes.item(0) : (Element) server.appendChild(document.createElement("joincode"));
                    code.setTextContent(joincode);
                }
                StringWriter out = new StringWriter();
                javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                transformer.transform(new DOMSource(server), new StreamResult(out));
                result.add(out.toString());
            }
        } catch (Exception e) {
            result.clear();
        }
        return result;
    }

    private String newCode(int length) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(letters.charAt(random.nextInt(letters.length())));
        }
        return code.toString();
    }

    static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
