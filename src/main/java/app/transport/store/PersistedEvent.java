/*
 * Holds a stored event in final fields: its id, the transport context it belongs to and the event
 * data, with equality and hashing over all three and a readable toString.
 */
package app.transport.store;

import model.EventData;
import model.TransportContext;

public final class PersistedEvent {
    public final long eventId;
    public final EventData event;
    public final TransportContext transportContext;

    public PersistedEvent(long eventId, TransportContext transportContext, EventData event) {
        super();
        this.eventId = eventId;
        this.transportContext = transportContext;
        this.event = event;
    }

    @Override
    public final boolean equals(Object other) {
        boolean result = false;
        if(other == this) {
            result = true;
        }
        else {
            if(!(other instanceof PersistedEvent)) {
                return false;
            }

            // Two events are equal only when id, context and data all match.
            if(this.eventId == ((PersistedEvent)other).eventId && this.transportContext.equals(((PersistedEvent)other).transportContext) && this.event.equals(((PersistedEvent)other).event)) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public final int hashCode() {
        // The 64-bit id is folded into 32 bits by XORing its halves, then the context and event
        // hashes are mixed in with the multiplier 1000003, so equal objects hash alike.
        return this.event.hashCode() ^ (this.transportContext.hashCode() ^ ((int)(this.eventId >>> 0x20 ^ this.eventId) ^ 1000003) * 1000003) * 1000003;
    }

    @Override
    public final String toString() {
        return "PersistedEvent{id=" + this.eventId + ", transportContext=" + this.transportContext + ", event=" + this.event + "}";
    }
}
