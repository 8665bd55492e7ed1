/*
 * Validates relay JSON frames and rebuilds text messages sent as colon-separated fragments.
 * parseFrame checks size, parses the whole string strictly, and requires version 1 and an op
 * string; the static field helpers check presence, type and length. reassemble drops expired
 * entries, checks one fragment, stores it in the slots pending for its channel and id, and once
 * every slot is filled joins them, decodes Base64 and strict UTF-8, and hands the text to
 * parseFrame. Callers sharing one codec share its map of pending messages.
 */
package app.transport.store;

import app.messaging.DeadlineSlots;
import app.messaging.ExpiryFilter;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.Streams;

import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

/**
 * The relay's JSON frames and the reassembly of their text-message fragments: `fragments` maps
 * "channel:uuid" keys to DeadlineSlots.
 */
public final class FrameCodec {
    /**
     * At most 16 incomplete messages are held at a time.
     */
    public final HashMap fragments;

    public FrameCodec(HashMap fragments) {
        super();
        this.fragments = fragments;
    }

    public FrameCodec() {
        super();
        this.fragments = new HashMap();
    }

    public static byte [] decodeBase64Field(int maxBytes, JsonObject object, String key) {
        // The string cap is the Base64 length of maxBytes: 32 gives (34 / 3) * 4 = 44 characters,
        // which can still hold 33 bytes, so the decoded length is checked again.
        byte[] bytes = Base64.getDecoder().decode(FrameCodec.getStringField((maxBytes + 2) / 3 * 4, object, key));
        if(bytes.length > maxBytes) {
            throw new IllegalArgumentException("Payload too large");
        }

        return bytes;
    }

    public static String getUuidField(JsonObject object, String key) {
        // 36 is the length of the hyphenated UUID text; the round trip also rejects forms
        // fromString accepts but toString never prints, such as uppercase hex.
        String value = FrameCodec.getStringField(36, object, key);
        if(!UUID.fromString(value).toString().equals(value)) {
            throw new IllegalArgumentException("Invalid ID");
        }

        return value;
    }

    public static JsonObject createFrame(String operation) {
        JsonObject frame = new JsonObject();
        // v is written as the number 1, which parseFrame checks by its JSON text.
        frame.addProperty("v", 1);
        frame.addProperty("op", operation);
        return frame;
    }

    public static JsonObject parseFrame(String text) {
        // The limit counts UTF-8 bytes, not chars, so multibyte text reaches it sooner.
        if(text.getBytes(StandardCharsets.UTF_8).length > 65536) {
            throw new IllegalArgumentException("Frame too large");
        }

        StringReader reader = new StringReader(text);
        JsonElement element;
        try {
            JsonReader tokenReader = new JsonReader(reader);
            element = Streams.parse(tokenReader);
            // Streams.parse reads one value, and the peek rejects anything after it, such as "{}
            // {}"; a JsonNull result skips this and fails the object check below.
            if(!(element instanceof JsonNull) && tokenReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonParseException("Did not consume the entire document.");
            }
        }
        catch(MalformedJsonException | NumberFormatException ex) {
            // Syntax and number errors are rewrapped as the unchecked JsonParseException.
            throw new JsonParseException(ex);
        }
        catch(IOException ex) {
            throw new JsonParseException(ex);
        }

        if(!(element instanceof JsonObject)) {
            throw new IllegalStateException("Not a JSON Object: " + element);
        }

        JsonObject frame = (JsonObject) element;
        // toString gives the JSON text, so only the number 1 passes; 1.0 or the string "1" fail.
        if(!frame.has("v") || !"1".equals(frame.get("v").toString())) {
            throw new IllegalArgumentException("Unknown version");
        }

        // Only validates op as a string of 1 to 24 chars; the returned frame still holds it.
        FrameCodec.getStringField(24, frame, "op");
        return frame;
    }

    public static String getStringField(int maxLength, JsonObject object, String key) {
        // An absent key, JSON null, a number or an object all end at "Missing string field"; an
        // empty or overlong string gets "Invalid string length".
        if(object.has(key)) {
            if((object.get(key) instanceof JsonPrimitive) && object.get(key).getAsJsonPrimitive().isString()) {
                String value = object.get(key).getAsString();
                if(value.isEmpty() || value.length() > maxLength) {
                    throw new IllegalArgumentException("Invalid string length");
                }

                return value;
            }
        }

        throw new IllegalArgumentException("Missing string field");
    }

    // Fragments look like "TTX1:<uuid>:<index>:<count>:<data>"; returns the decoded frame once every part arrived.
    public JsonObject reassemble(int channel, long now, String fragment) throws CharacterCodingException {
        HashMap fragments = this.fragments;
        // Expired entries are purged on every call, before the new fragment counts against the
        // 16-message limit.
        fragments.values().removeIf(new ExpiryFilter(now));
        if(fragment.length() > 511) {
            throw new IllegalArgumentException("Fragment too large");
        }

        // Limit 5 keeps any further colons inside the data part.
        String[] parts = fragment.split(":", 5);
        if(parts.length != 5 || (!"TTX1".equals(parts[0])) || !UUID.fromString(parts[1]).toString().equals(parts[1])) {
            throw new IllegalArgumentException("Invalid fragment");
        }

        // A non-numeric index or count throws NumberFormatException, itself an
        // IllegalArgumentException.
        int index = Integer.parseInt(parts[2]);
        int total = Integer.parseInt(parts[3]);
        // "TTX1:<uuid>:2:3:abc" is the last of three parts, while index 3 with count 3, or count
        // 220, falls to "Invalid fragment bounds".
        if(total >= 1 && total <= 219 && index >= 0 && index < total && parts[4].length() <= 400 && !parts[4].isEmpty()) {
            // Keying by channel keeps the same id on different channels apart.
            String key = channel + ":" + parts[1];
            DeadlineSlots pending = (DeadlineSlots)fragments.get(key);
            if(pending == null) {
                if(fragments.size() >= 16) {
                    throw new IllegalArgumentException("Too many incomplete messages");
                }

                pending = new DeadlineSlots(total, now);
                fragments.put(key, pending);
            }

            String[] slots = pending.slots;
            // A later fragment that disagrees about the count drops the whole message.
            if(slots.length != total) {
                fragments.remove(key);
                throw new IllegalArgumentException("Conflicting fragments");
            }

            String existing = slots[index];
            if(existing == null) {
                slots[index] = parts[4];
                // count sums the data lengths so far and sizes the builder below; over 87384
                // characters the message is dropped.
                pending.count += parts[4].length();
                if(pending.count > 87384) {
                    fragments.remove(key);
                    throw new IllegalArgumentException("Message too large");
                }

                StringBuilder builder = new StringBuilder(pending.count);
                for(int i = 0; i < slots.length; ++i) {
                    String slot = slots[i];
                    // An empty slot means parts are still missing, so null is returned and the
                    // entry stays for later fragments.
                    if(slot == null) {
                        return null;
                    }

                    builder.append(slot);
                }

                // The entry is removed before decoding, so a Base64, UTF-8 or parse failure leaves
                // nothing behind.
                fragments.remove(key);
                byte[] bytes = Base64.getDecoder().decode(builder.toString());
                // REPORT makes bad UTF-8 throw CharacterCodingException instead of slipping in
                // replacement characters.
                CharBuffer decoded = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes));
                return FrameCodec.parseFrame(decoded.toString());
            }

            // A repeat of the same fragment is ignored, but a different payload for a filled slot
            // drops the message.
            if(!existing.equals(parts[4])) {
                fragments.remove(key);
                throw new IllegalArgumentException("Conflicting duplicate");
            }

            return null;
        }

        throw new IllegalArgumentException("Invalid fragment bounds");
    }
}
