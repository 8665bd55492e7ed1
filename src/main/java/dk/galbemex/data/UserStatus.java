/*
 * Holds plain per-user flags and values, such as talking, mute, volume, gain and video. It also
 * derives an account key for users whose username has a specific domain suffix.
 */
package dk.galbemex.data;

import dk.galbemex.User;

/**
 * Per-user state kept by the application.
 */
public final class UserStatus {

    public int userId;
    public boolean isTalking;
    public boolean muted;
    public int volume;
    public int gain;
    public boolean hasVideo;
    public boolean isVideo;
    public boolean isAdmin;

    public boolean isHidden;

    /**
     * Returns the username joined by "|" to the client name with the invisible marker removed.
     * Users without the suffix get an empty string.
     */
    public static String buildAccountKey(final User user) {
        if (user.szUsername.endsWith("@galbemex.dk")) {
            return user.szUsername + "|" + ClientPrefs.removeInvisibleMarker(user.szClientName);
        }

        return "";
    }

}
