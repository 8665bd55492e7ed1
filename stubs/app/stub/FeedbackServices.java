package app.stub;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the app's feedback, telemetry, crash report and update services, which the app calls at a fixed
 * host: it answers on LocalWebServer's server (field "feedback"), so the one setting
 * ClientPrefs.WEB_SERVICES_URL points the app at both. JSON in and out, by path:
 * POST .../telemetry/ping (records the ping, answers the client's unread support replies),
 * POST .../feedback/submit (opens a ticket), GET .../feedback/list?client_id= (the client's
 * tickets), GET .../feedback/replies?ticket_id= (a ticket's replies; the support's become read),
 * POST .../feedback/replies (the user replies), GET .../feedback/unread?client_id= (support replies
 * not delivered yet; they become read), POST .../crash/report (crash and event reports, recorded
 * as they arrive), GET .../app/update.json and the APK it names. LocalWebServer
 * hands these paths over (serves), whatever folders stand before those last two parts.
 * Tickets and replies are state kept here; the support answers through reply(), a new version is
 * offered through publishUpdate(), and failStatus makes every answer fail with that HTTP status.
 */
public final class FeedbackServices {
    private final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    private final SecureRandom random = new SecureRandom();
    private final List<Ticket> tickets = new ArrayList<>();
    /** The telemetry pings received, as sent. */
    public final List<JsonObject> pings = new ArrayList<>();
    /** The crash report uploads that arrived, as sent, also those that failStatus refuses. */
    public final List<String> crashReports = new ArrayList<>();
    /** When not 0, every request is answered with this status and no body. */
    public volatile int failStatus;
    private JsonObject update;
    private byte[] apk;
    private int nextId = 1;

    static final class Ticket {
        int id;
        String ticketId;
        String clientId;
        String type;
        String subject;
        String message;
        String contact;
        String status = "open";
        String createdAt;
        int replyCount;
        int unreadReplies;
        transient List<Reply> replies = new ArrayList<>();
    }

    static final class Reply {
        int id;
        String ticketId;
        int feedbackId;
        String sender;
        String message;
        String createdAt;
        int isRead;
    }

    /** Whether a request path is one of these services'. */
    static boolean serves(String path) {
        return path.contains("/feedback/") || path.contains("/telemetry/") || path.contains("/app/") || path.contains("/crash/");
    }

    /** The support answers a ticket: an unread reply from "admin", and the ticket is replied. */
    public synchronized void reply(String ticketId, String message) {
        Ticket ticket = find(ticketId);
        ticket.status = "replied";
        addReply(ticket, "admin", message, 0);
    }

    /** Offers a version: update.json names it, with the APK served next to it. */
    public synchronized void publishUpdate(int versionCode, String versionName, String changelog, byte[] apkBytes) {
        update = new JsonObject();
        update.addProperty("versionCode", versionCode);
        update.addProperty("versionName", versionName);
        update.addProperty("changelog", changelog);
        update.addProperty("apkUrl", "update-" + versionCode + ".apk");
        apk = apkBytes;
    }

    /** The tickets, as the ticket list sends them. */
    public synchronized List<JsonObject> tickets() {
        List<JsonObject> result = new ArrayList<>();
        for (Ticket ticket : tickets) {
            result.add(gson.toJsonTree(ticket).getAsJsonObject());
        }
        return result;
    }

    /** The replies of a ticket, as sent, without marking them read. */
    public synchronized List<JsonObject> replies(String ticketId) {
        List<JsonObject> result = new ArrayList<>();
        for (Reply reply : find(ticketId).replies) {
            result.add(gson.toJsonTree(reply).getAsJsonObject());
        }
        return result;
    }

    void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        if (failStatus != 0) {
            status = failStatus;
            out = new byte[0];
        } else {
            String path = exchange.getRequestURI().getPath();
            String folder = path.substring(0, path.lastIndexOf('/') + 1);
            String service = path.substring(folder.substring(0, folder.length() - 1).lastIndexOf('/') + 1);
            Map<String, String> query = LocalWebServer.parse(exchange.getRequestURI().getRawQuery());
            boolean post = "POST".equals(exchange.getRequestMethod());
            Object reply;
            try {
                if (service.startsWith("app/")) {
                    String host = exchange.getRequestHeaders().getFirst("Host");
                    reply = app(service.substring("app/".length()), "http://" + host + folder);
                    if (reply instanceof byte[]) {
                        type = "application/vnd.android.package-archive";
                    }
                } else {
                    JsonObject json = post ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : null;
                    reply = answer(service, post, query, json);
                }
            } catch (RuntimeException e) {
                reply = null;
                status = 400;
            }
            if (reply == null) {
                status = status == 200 ? 404 : status;
                out = new byte[0];
            } else {
                out = reply instanceof byte[] ? (byte[]) reply : gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        }
        if (exchange.getRequestURI().getPath().endsWith("/crash/report")) {
            crashReports.add(new String(body, StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized Object app(String file, String base) {
        if (update == null) {
            return null;
        }
        if (file.equals("update.json")) {
            JsonObject answer = update.deepCopy();
            answer.addProperty("apkUrl", base + update.get("apkUrl").getAsString());
            return answer;
        }
        return file.equals(update.get("apkUrl").getAsString()) ? apk : null;
    }

    private synchronized Object answer(String action, boolean post, Map<String, String> query, JsonObject json) {
        JsonObject answer = new JsonObject();
        switch (action + (post ? " POST" : " GET")) {
            case "telemetry/ping POST": {
                pings.add(json);
                int unread = 0;
                for (Ticket ticket : ticketsOf(text(json, "client_id"))) {
                    unread += unread(ticket).size();
                }
                answer.addProperty("success", true);
                answer.addProperty("unread_replies", unread);
                return answer;
            }
            case "crash/report POST":
                answer.addProperty("success", true);
                return answer;
            case "feedback/submit POST": {
                if (text(json, "client_id").isEmpty() || text(json, "subject").isEmpty() || text(json, "message").isEmpty()) {
                    return error("client_id, subject and message are required");
                }
                Ticket ticket = new Ticket();
                ticket.id = nextId++;
                ticket.ticketId = "FB-" + code(8);
                ticket.clientId = text(json, "client_id");
                ticket.type = text(json, "type");
                ticket.subject = text(json, "subject");
                ticket.message = text(json, "message");
                ticket.contact = text(json, "contact");
                ticket.createdAt = now();
                tickets.add(ticket);
                answer.addProperty("success", true);
                answer.addProperty("ticket_id", ticket.ticketId);
                return answer;
            }
            case "feedback/list GET": {
                List<Ticket> own = ticketsOf(query.getOrDefault("client_id", ""));
                List<Ticket> newestFirst = new ArrayList<>();
                for (Ticket ticket : own) {
                    ticket.replyCount = ticket.replies.size();
                    ticket.unreadReplies = unread(ticket).size();
                    newestFirst.add(0, ticket);
                }
                answer.addProperty("success", true);
                answer.add("feedbacks", gson.toJsonTree(newestFirst));
                return answer;
            }
            case "feedback/replies GET": {
                Ticket ticket = find(query.getOrDefault("ticket_id", ""));
                for (Reply reply : unread(ticket)) {
                    reply.isRead = 1;
                }
                answer.addProperty("success", true);
                answer.add("replies", gson.toJsonTree(ticket.replies));
                return answer;
            }
            case "feedback/replies POST": {
                Ticket ticket = tickets.stream().filter(t -> t.ticketId.equals(text(json, "ticket_id"))).findFirst().orElse(null);
                if (ticket == null || !ticket.clientId.equals(text(json, "client_id"))) {
                    return error("Unknown ticket");
                }
                if (text(json, "message").isEmpty()) {
                    return error("The message is empty");
                }
                ticket.status = "open";
                addReply(ticket, "user", text(json, "message"), 1);
                answer.addProperty("success", true);
                return answer;
            }
            case "feedback/unread GET": {
                List<Reply> delivered = new ArrayList<>();
                for (Ticket ticket : ticketsOf(query.getOrDefault("client_id", ""))) {
                    for (Reply reply : unread(ticket)) {
                        reply.isRead = 1;
                        delivered.add(reply);
                    }
                }
                answer.addProperty("success", true);
                answer.add("replies", gson.toJsonTree(delivered));
                return answer;
            }
            default:
                return null;
        }
    }

    private void addReply(Ticket ticket, String sender, String message, int isRead) {
        Reply reply = new Reply();
        reply.id = nextId++;
        reply.ticketId = ticket.ticketId;
        reply.feedbackId = ticket.id;
        reply.sender = sender;
        reply.message = message;
        reply.createdAt = now();
        reply.isRead = isRead;
        ticket.replies.add(reply);
    }

    private List<Ticket> ticketsOf(String clientId) {
        List<Ticket> result = new ArrayList<>();
        for (Ticket ticket : tickets) {
            if (ticket.clientId.equals(clientId)) {
                result.add(ticket);
            }
        }
        return result;
    }

    private static List<Reply> unread(Ticket ticket) {
        List<Reply> result = new ArrayList<>();
        for (Reply reply : ticket.replies) {
            if (reply.isRead == 0) {
                result.add(reply);
            }
        }
        return result;
    }

    private Ticket find(String ticketId) {
        for (Ticket ticket : tickets) {
            if (ticket.ticketId.equals(ticketId)) {
                return ticket;
            }
        }
        throw new IllegalArgumentException("unknown ticket " + ticketId);
    }

    private static JsonObject error(String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("error", text);
        return answer;
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString().trim() : "";
    }

    private String code(int length) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(letters.charAt(random.nextInt(letters.length())));
        }
        return code.toString();
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
