/*
 * Lazily creates one shared BoundedCache and looks up a new EventTypeKey in it, casting the result
 * to CachedEventType. Both the synchronized static method and the inner block lock the
 * EventTypeCache class.
 */
package app.util;

public abstract class EventTypeCache {
    public static BoundedCache cache;
    public static synchronized CachedEventType getCache() {
        // Bit flags of the required properties that have been set.
        byte setProperties = (byte) ((byte) 1 | 2);
        // setProperties is 1|2 = 3, so this branch is taken; the error path below appends one name
        // for each bit that is missing.
        if (setProperties == 3) {
            EventTypeKey key = new EventTypeKey();
            CachedEventType result;
            synchronized (EventTypeCache.class) {
                // The cache is built on the first call and reused by every later call.
                if (cache == null) {
                    cache = new BoundedCache(0);
                }
                result = (CachedEventType) cache.get(key);
            }
            return result;
        }
        StringBuilder missing = new StringBuilder();
        if ((setProperties & 1) == 0) {
            missing.append(" enableFirelog");
        }
        if ((setProperties & 2) == 0) {
            missing.append(" firelogEventType");
        }
        throw new IllegalStateException("Missing required properties:".concat(missing.toString()));
    }
}
