package app.messaging;

import android.text.TextUtils;

import dk.galbemex.BannedUser;
import dk.galbemex.TextMessage;
import dk.galbemex.events.EventTask;

import java.util.function.Predicate;

/**
 * Kind 1 filters the user text messages of a session for its relay client: a fragment of a relay
 * frame ("TTX1:" in a type 1 or type 4 message) goes to the relay client's queue and is hidden from
 * the listeners. Kind 2 matches the entries of a ban list that are the given ban: same IP address,
 * username, channel path and ban types.
 */
public final class TextMessageInterceptor implements Predicate {
    public final int kind;
    public final Object target;

    public TextMessageInterceptor(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean test(Object item) {
        switch (kind) {
            case 1: {
                final RelayClient relay = (RelayClient) target;
                final TextMessage message = (TextMessage) item;
                if ((message.nMsgType != 1 && message.nMsgType != 4) || message.szMessage == null
                        || !message.szMessage.startsWith("TTX1:")) {
                    return false;
                }
                relay.postTask(new EventTask(relay, 13, message));
                return true;
            }
            default: {
                final BannedUser ban = (BannedUser) target;
                final BannedUser entry = (BannedUser) item;
                return TextUtils.equals(entry.szIPAddress, ban.szIPAddress)
                        && TextUtils.equals(entry.szUsername, ban.szUsername)
                        && TextUtils.equals(entry.szChannelPath, ban.szChannelPath)
                        && entry.uBanTypes == ban.uBanTypes;
            }
        }
    }
}
