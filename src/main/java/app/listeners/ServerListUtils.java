package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import dk.galbemex.Channel;
import dk.galbemex.RemoteFile;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.User;
import dk.galbemex.UserAccount;
import dk.galbemex.data.ServerEntry;
import dk.galbemex.events.EventTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Helpers of the server list and the screens: messages, web requests, server entries as XML
 * (root "servers", one "server" element per entry with a child per field), and the users, files,
 * volumes and transmit rights of a connection.
 */
public final class ServerListUtils {
    /** Volume of normal loudness (slider 50 %) and the loudest one (slider 100 %). */
    private static final int VOLUME_NORMAL = 1000, VOLUME_MAX = 32000;

    private ServerListUtils() {
    }

    /** A message to the user: EventTask's message branch (every kind without a case) toasts it and announces it. */
    public static void showMessage(Context context, CharSequence text) {
        Runnable show = () -> translate(context, text, shown -> new EventTask(context, 25, String.valueOf(shown)).run());
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /**
     * Hands the text on as the screen behind the context shows its own texts: translated by its ViewTranslator while
     * dynamic translation is on (the marked parts, as a view's text), else as it is. Runs on the main thread.
     * A request that ends with no translation (no model, nothing changed, the answer dropped) hands on the text as it
     * is once the main thread is idle after its end, as a view keeps its own text.
     */
    public static void translate(Context context, CharSequence text, Consumer<CharSequence> target) {
        Activity activity = ViewTranslator.findActivity(context);
        ViewTranslator translator = activity == null ? null : ViewTranslator.activityTranslators.get(activity);
        if (translator != null && translator.active && translator.translationManager.isTranslationActive()
                && ViewTranslator.getTranslatableParts(text) != null) {
            Object owner = new Object();
            boolean[] translated = {false};
            translator.translateProperty(owner, "text", () -> text, shown -> {
                translated[0] = true;
                target.accept(shown);
            });
            TranslationSlot slot =
                    translator.propertyTranslations.getOrDefault(owner, Collections.emptyMap()).get("text");
            Looper.myQueue().addIdleHandler(() -> {
                // Pending in the current generation (a later one never answers it): wait for the answer.
                if (slot != null && slot.text != null
                        && translator.translationManager.isCurrentGeneration(slot.generation)) {
                    return true;
                }
                if (!translated[0]) {
                    target.accept(text);
                }
                return false;
            });
        } else {
            target.accept(text);
        }
    }

    public static void showMessage(Context context, int resId) {
        showMessage(context, context.getString(resId));
    }

    /** The body of a GET request, "" when it fails or the status is not 200. */
    public static String httpGet(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != 200) {
                return "";
            }
            try (InputStream input = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int read; (read = input.read(buffer)) != -1; ) {
                    body.write(buffer, 0, read);
                }
                return new String(body.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static String toXml(Vector<ServerEntry> entries) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<servers>\n");
        for (ServerEntry e : entries) {
            xml.append("  <server>");
            element(xml, "servername", e.servername);
            element(xml, "ipaddr", e.ipaddr);
            element(xml, "tcpport", String.valueOf(e.tcpport));
            element(xml, "udpport", String.valueOf(e.udpport));
            element(xml, "encrypted", String.valueOf(e.encrypted));
            element(xml, "username", e.username);
            element(xml, "password", e.password);
            element(xml, "nickname", e.nickname);
            element(xml, "channel", e.channel);
            element(xml, "chanpasswd", e.chanpasswd);
            element(xml, "statusmsg", e.statusmsg);
            element(xml, "joincode", e.joincode);
            element(xml, "rememberlastchannel", String.valueOf(e.rememberLastChannel));
            xml.append("</server>\n");
        }
        return xml.append("</servers>\n").toString();
    }

    private static void element(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>').append(TextUtils.htmlEncode(value != null ? value : ""))
                .append("</").append(name).append('>');
    }

    /** The server elements of the document; none when it is not XML. */
    public static Vector<ServerEntry> fromXml(String xml) {
        Vector<ServerEntry> entries = new Vector<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Errors end up in the catch below instead of on the console.
            builder.setErrorHandler(new DefaultHandler());
            NodeList servers = builder.parse(new InputSource(new StringReader(xml))).getElementsByTagName("server");
            for (int i = 0; i < servers.getLength(); i++) {
                Element server = (Element) servers.item(i);
                ServerEntry e = new ServerEntry();
                e.servername = text(server, "servername");
                e.ipaddr = text(server, "ipaddr");
                e.tcpport = number(text(server, "tcpport"));
                e.udpport = number(text(server, "udpport"));
                e.encrypted = Boolean.parseBoolean(text(server, "encrypted"));
                e.username = text(server, "username");
                e.password = text(server, "password");
                e.nickname = text(server, "nickname");
                e.channel = text(server, "channel");
                e.chanpasswd = text(server, "chanpasswd");
                e.statusmsg = text(server, "statusmsg");
                e.joincode = text(server, "joincode");
                e.rememberLastChannel = Boolean.parseBoolean(text(server, "rememberlastchannel"));
                entries.add(e);
            }
        } catch (Exception e) {
            entries.clear();
        }
        return entries;
    }

    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The entry with the account's login, as a file to give to that user; null without an entry. */
    public static String buildExportXml(ServerEntry entry, UserAccount account) {
        if (entry == null) {
            return null;
        }
        ServerEntry login = entry.copy();
        login.username = account.szUsername;
        login.password = account.szPassword;
        return toXml(new Vector<>(Collections.singletonList(login)));
    }

    public static Intent putServerEntry(Intent intent, ServerEntry entry) {
        return intent.putExtra("server_entry", toXml(new Vector<>(Collections.singletonList(entry))));
    }

    public static ServerEntry readServerEntry(Intent intent) {
        String xml = intent != null ? intent.getStringExtra("server_entry") : null;
        Vector<ServerEntry> entries = xml != null ? fromXml(xml) : new Vector<>();
        return entries.isEmpty() ? null : entries.get(0);
    }

    /** True when version (dotted numbers, e.g. "5.10.1") is min or later; false when it is missing. */
    public static boolean versionAtLeast(String version, String min) {
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        String[] have = version.trim().split("\\."), need = min.split("\\.");
        for (int i = 0; i < need.length; i++) {
            int h = i < have.length ? number(have[i].replaceAll("\\D.*", "")) : 0, n = number(need[i]);
            if (h != n) {
                return h > n;
            }
        }
        return true;
    }

    public static List<User> usersInChannel(int channelId, Map<Integer, User> users) {
        ArrayList<User> inChannel = new ArrayList<>();
        for (User user : users.values()) {
            if (user.nChannelID == channelId) {
                inChannel.add(user);
            }
        }
        return inChannel;
    }

    public static List<RemoteFile> filesInChannel(int channelId, Map<Integer, RemoteFile> files) {
        ArrayList<RemoteFile> inChannel = new ArrayList<>();
        for (RemoteFile file : files.values()) {
            if (file.nChannelID == channelId) {
                inChannel.add(file);
            }
        }
        return inChannel;
    }

    /** The nickname, else the username, else "User <id>". */
    public static String getDisplayName(Context context, SharedPreferences prefs, User user) {
        if (!TextUtils.isEmpty(user.szNickname)) {
            return user.szNickname;
        }
        return !TextUtils.isEmpty(user.szUsername) ? user.szUsername : "User " + user.nUserID;
    }

    /** Slider percent of a volume: 50 is normal loudness, 100 the loudest. */
    public static int volumeToPercent(int volume) {
        int percent = volume <= VOLUME_NORMAL ? volume * 50 / VOLUME_NORMAL
                : 50 + (int) ((volume - VOLUME_NORMAL) * 50L / (VOLUME_MAX - VOLUME_NORMAL));
        return Math.max(0, Math.min(100, percent));
    }

    public static int toVolume(int percent) {
        percent = Math.max(0, Math.min(100, percent));
        return percent <= 50 ? percent * VOLUME_NORMAL / 50
                : VOLUME_NORMAL + (int) ((percent - 50) * (long) (VOLUME_MAX - VOLUME_NORMAL) / 50);
    }

    /** Subscribes to (or unsubscribes from) what the bits name of the user. */
    public static void setUserFlag(TeamTalkBase client, User user, int subscriptions, boolean on) {
        if (client == null || user == null) {
            return;
        }
        if (on) {
            client.doSubscribe(user.nUserID, subscriptions);
        } else {
            client.doUnsubscribe(user.nUserID, subscriptions);
        }
    }

    /**
     * Sets or clears stream types in the user's row of the channel's transmit users (rows of {user
     * id, stream types}; a row with id 0 is free). The caller sends the channel to the server.
     */
    public static void setChannelUserFlag(User user, Channel channel, int streamTypes, boolean on) {
        int[] row = transmitRow(user, channel);
        if (row == null && on) {
            for (int[] free : channel.transmitUsers) {
                if (free[0] == 0) {
                    row = free;
                    row[0] = user.nUserID;
                    row[1] = 0;
                    break;
                }
            }
        }
        if (row == null) {
            return;
        }
        row[1] = on ? row[1] | streamTypes : row[1] & ~streamTypes;
        if (row[1] == 0) {
            row[0] = 0;
        }
    }

    /** True when the user's row in the channel has all of the stream types. */
    public static boolean canTransmit(User user, Channel channel, int streamTypes) {
        int[] row = transmitRow(user, channel);
        return row != null && (row[1] & streamTypes) == streamTypes;
    }

    private static int[] transmitRow(User user, Channel channel) {
        if (user == null || channel == null || channel.transmitUsers == null) {
            return null;
        }
        for (int[] row : channel.transmitUsers) {
            if (row != null && row[0] == user.nUserID && user.nUserID != 0) {
                return row;
            }
        }
        return null;
    }
}
