package app.transport.store;

import android.database.Cursor;

import app.messaging.DeadlineSlots;
import app.messaging.ExpiryFilter;
import app.util.ChatMessage;

import com.google.gson.s_2;
import com.google.gson.t_2;
import com.google.gson.u_2;
import com.google.gson.v_2;
import com.google.gson.w_2;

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

import jsonstream.MalformedTextException;
import jsonstream.TokenReader;
import jsonstream.TokenType;

/**
 * The same map serves two roles: "channel:uuid" keys to DeadlineSlots during reassembly, and Long
 * ids to Sets in apply. Use an instance for one role only.
 */
public final class FrameCodec implements CursorMapper {
    public final HashMap fragments;

    public FrameCodec(HashMap fragments) {
        super();
        this.fragments = fragments;
    }

    public FrameCodec() {
        super();
        this.fragments = new HashMap();
    }

    public static byte [] decodeBase64Field(int maxBytes, v_2 object, String key) {
        // The character cap bounds work before decoding. For maxBytes 32 it is (34/3)*4 = 44
        // characters, which can still decode to 33 bytes, so the byte check below stays.
        byte[] bytes = Base64.getDecoder().decode(FrameCodec.getStringField((maxBytes + 2) / 3 * 4, object, key));
        if(bytes.length > maxBytes) {
            throw new IllegalArgumentException("Payload too large");
        }

        return bytes;
    }

    public static String getUuidField(v_2 object, String key) {
        String value = FrameCodec.getStringField(36, object, key);
        // The round trip rejects uppercase and other non-canonical forms that fromString accepts.
        if(!UUID.fromString(value).toString().equals(value)) {
            throw new IllegalArgumentException("Invalid ID");
        }

        return value;
    }

    public static v_2 createFrame(String operation) {
        v_2 frame = new v_2();
        frame.e("v", 1);
        frame.f("op", operation);
        return frame;
    }

    public static v_2 parseFrame(String text) {
        // The limit counts UTF-8 bytes, not chars.
        if(text.getBytes(StandardCharsets.UTF_8).length > 65536) {
            throw new IllegalArgumentException("Frame too large");
        }

        StringReader reader = new StringReader(text);
        s_2 element;
        try {
            TokenReader tokenReader = new TokenReader(reader);
            element = ChatMessage.parse(tokenReader);
            if(!(element instanceof u_2) && tokenReader.peek() != TokenType.END_DOCUMENT) {
                throw new t_2("Did not consume the entire document.");
            }
        }
        catch(MalformedTextException | NumberFormatException ex) {
            throw new t_2(ex);
        }
        catch(IOException ex) {
            throw new t_2(ex);
        }

        if(!(element instanceof v_2)) {
            throw new IllegalStateException("Not a JSON Object: " + element);
        }

        v_2 frame = (v_2) element;
        // The version must render as "1", which matches what createFrame writes.
        if(!frame.f.containsKey("v") || !"1".equals(frame.g("v").toString())) {
            throw new IllegalArgumentException("Unknown version");
        }

        // This is only a validation step: op must be a non-empty string of at most 24 chars.
        FrameCodec.getStringField(24, frame, "op");
        return frame;
    }

    public static String getStringField(int maxLength, v_2 object, String key) {
        if(object.f.containsKey(key)) {
            // Numbers, booleans and nested values fail here, just as a missing key does.
            if((object.g(key) instanceof w_2) && (object.g(key).c().f instanceof String)) {
                String value = object.g(key).d();
                if(value.isEmpty() || value.length() > maxLength) {
                    throw new IllegalArgumentException("Invalid string length");
                }

                return value;
            }
        }

        throw new IllegalArgumentException("Missing string field");
    }

    // Fragments look like "TTX1:<uuid>:<index>:<count>:<data>"; returns the decoded frame once every part arrived.
    public v_2 reassemble(int channel, long now, String fragment) throws CharacterCodingException {
        HashMap fragments = this.fragments;
        // Expired entries are pruned before validation, so even rejected fragments clear stale
        // state.
        fragments.values().removeIf(new ExpiryFilter(now));
        if(fragment.length() > 511) {
            throw new IllegalArgumentException("Fragment too large");
        }

        // A limit of 5 keeps any colons inside the data part.
        String[] parts = fragment.split(":", 5);
        if(parts.length != 5 || (!"TTX1".equals(parts[0])) || !UUID.fromString(parts[1]).toString().equals(parts[1])) {
            throw new IllegalArgumentException("Invalid fragment");
        }

        int index = Integer.parseInt(parts[2]);
        int total = Integer.parseInt(parts[3]);
        // total must be 1..219, index must lie below total, and data must be 1..400 chars.
        // Non-numeric index or count has already thrown NumberFormatException.
        if(total >= 1 && total <= 219 && index >= 0 && index < total && parts[4].length() <= 400 && !parts[4].isEmpty()) {
            String key = channel + ":" + parts[1];
            DeadlineSlots pending = (DeadlineSlots)fragments.get(key);
            if(pending == null) {
                // At most 16 incomplete messages are tracked at a time.
                if(fragments.size() >= 16) {
                    throw new IllegalArgumentException("Too many incomplete messages");
                }

                pending = new DeadlineSlots(total, now);
                fragments.put(key, pending);
            }

            String[] slots = pending.slots;
            // A count that disagrees with the first fragment drops the whole message.
            if(slots.length != total) {
                fragments.remove(key);
                throw new IllegalArgumentException("Conflicting fragments");
            }

            String existing = slots[index];
            if(existing == null) {
                slots[index] = parts[4];
                pending.count += parts[4].length();
                // 87384 Base64 chars decode to at most 65538 bytes, and parseFrame then caps the
                // text at 65536.
                if(pending.count > 87384) {
                    fragments.remove(key);
                    throw new IllegalArgumentException("Message too large");
                }

                StringBuilder builder = new StringBuilder(pending.count);
                // This returns null while any slot is still empty.
                for(int i = 0; i < slots.length; ++i) {
                    String slot = slots[i];
                    if(slot == null) {
                        return null;
                    }

                    builder.append(slot);
                }

                // The entry is removed before decoding, so a decode or parse failure leaves
                // nothing behind.
                fragments.remove(key);
                byte[] bytes = Base64.getDecoder().decode(builder.toString());
                // REPORT makes malformed UTF-8 throw instead of being replaced silently.
                CharBuffer decoded = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes));
                return FrameCodec.parseFrame(decoded.toString());
            }

            // An identical duplicate is ignored. A differing one drops the message.
            if(!existing.equals(parts[4])) {
                fragments.remove(key);
                throw new IllegalArgumentException("Conflicting duplicate");
            }

            return null;
        }

        throw new IllegalArgumentException("Invalid fragment bounds");
    }

    @Override
    public Object apply(Object source) {
        Cursor cursor = (Cursor) source;
        // Rows are grouped by the id in column 0, and columns 1 and 2 form each entry.
        while(cursor.moveToNext()) {
            long id = cursor.getLong(0);
            Long key = id;
            HashMap fragments = this.fragments;
            Set entries = (Set) fragments.get(key);
            if(entries == null) {
                entries = new HashSet();
                fragments.put(id, entries);
            }

            entries.add(new MetadataEntry(cursor.getString(1), cursor.getString(2)));
        }

        return null;
    }
}
