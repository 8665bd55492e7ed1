/*
 * Extends the text message with sender, transport, encryption flag, status and timestamp, and
 * splits long messages into parts that each fit the byte limit. The copy constructor carries these
 * extra fields, so every chunk that split produces keeps them. split works recursively and cuts
 * one maximal prefix per call.
 */
package dk.galbemex.data;

import dk.galbemex.ServerProperties;
import dk.galbemex.TextMessage;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * split() breaks a message into chunks of at most 511 UTF-8 bytes,
 * marking every chunk but the last with bMore.
 */
public final class ChunkedTextMessage extends TextMessage {
    public String sender = "", transport;
    public ServerProperties serverProperties;
    /** End-to-end encrypted; transport is the route it came by ("wss" for the relay). */
    public boolean encrypted;
    public int status;
    /**
     * Defaults to the creation time; the copy constructor shares the same Date object instead of
     * making a new one.
     */
    public Date timestamp = Calendar.getInstance().getTime();

    public ChunkedTextMessage() {
        super();
    }

    public ChunkedTextMessage(ChunkedTextMessage msg) {
        super(msg);
        sender = msg.sender;
        serverProperties = msg.serverProperties;
        encrypted = msg.encrypted;
        transport = msg.transport;
        status = msg.status;
        timestamp = msg.timestamp;
    }

    public static ChunkedTextMessage create(int msgType, String message) {
        ChunkedTextMessage msg = new ChunkedTextMessage();
        msg.nMsgType = msgType;
        msg.szMessage = message;
        return msg;
    }

    public Vector split() {
        TextMessage copy = new ChunkedTextMessage(this);
        Vector messages = new Vector();
        // The text already fits in one part, so the copy is returned alone with bMore cleared,
        // which also ends the recursion.
        if (copy.szMessage.getBytes(StandardCharsets.UTF_8).length <= 511) {
            copy.bMore = false;
            messages.add(copy);
        } else {
            TextMessage first = new ChunkedTextMessage(this);
            ChunkedTextMessage remain = new ChunkedTextMessage(this);
            first.bMore = true;

            String szMess = copy.szMessage;
            // Halves the length until the prefix fits, which gives a lower bound for the search
            // below; for 600 ASCII chars, 600 becomes 300.
            int length = szMess.length();
            while ((szMess.substring(0, length).getBytes(StandardCharsets.UTF_8).length > 511))
                length /= 2;

            // Searches upward from that bound with steps of 256, 128 and so on down to 1, and
            // keeps each step whose prefix stays within 511 bytes; for 600 ASCII chars the length
            // goes 300, 428, 492, 508, 510, 511 and stops at exactly 511.
            int step = 256;
            while (step > 0) {
                int candidateLength = length + step;
                // Math.min keeps the candidate inside the string when length plus step runs past
                // its end.
                String candidate = szMess.substring(0, Math.min(candidateLength, szMess.length()));
                int candidateBytes = candidate.getBytes(StandardCharsets.UTF_8).length;
                if (candidateBytes <= 511) {
                    length = candidateLength;
                }
                // Stop once the chunk fills exactly 511 bytes.
                if (candidateBytes == 511) {
                    break;
                }

                step /= 2;
            }

            // Moves the cut back one char when it would fall inside a surrogate pair, so no chunk
            // ends with half a character.
            if (length > 1 && length < szMess.length() && Character.isHighSurrogate(szMess.charAt(length - 1)))
                length--;

            first.szMessage = szMess.substring(0, length);
            messages.add(first);

            // The rest is split again, so only the final part has bMore false; 600 ASCII chars
            // become 511 plus 89.
            remain.szMessage = szMess.substring(length);
            messages.addAll(remain.split());
        }
        return messages;
    }
}
