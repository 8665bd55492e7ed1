package dk.galbemex.data;

/**
 * A client profile as ClientPrefs lists it: its id (the suffix of its settings file), the name the
 * user gave it, whether it is pinned first (the default profile) and the name of its settings file.
 */
public final class ClientProfile {
    public final String key;
    public final String name;
    public final boolean pinned;
    public final String settings;

    public ClientProfile(String key, String name, boolean pinned, String settings) {
        this.key = key;
        this.name = name;
        this.pinned = pinned;
        this.settings = settings;
    }
}
