package app.messaging;

/** A peer's relay identity as claimed in its bind: registration, epoch and Base64 identity key. */
public final class PeerIdentity {
    public final String registrationId;
    public final String epoch;
    public final String identityKey;

    public PeerIdentity(String registrationId, String epoch, String identityKey) {
        this.registrationId = registrationId;
        this.epoch = epoch;
        this.identityKey = identityKey;
    }

    public final boolean matches(PeerIdentity other) {
        return registrationId.equals(other.registrationId) && epoch.equals(other.epoch)
                && identityKey.equals(other.identityKey);
    }
}
