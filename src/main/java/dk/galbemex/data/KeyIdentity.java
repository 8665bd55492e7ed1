/*
 * Holds an identity: a 32-byte private key, a canonical UUID string, and the public key derived
 * from the private key through a 25519 curve key. close zeroes the private key array in place.
 */
package dk.galbemex.data;

import crypto.CurveKey;
import crypto.CurveProvider;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.UUID;

public final class KeyIdentity implements AutoCloseable {
    public final byte[] privateKey;
    public final String identityId;
    public final byte[] publicKey;

    public KeyIdentity(byte[] privateKey, String identityId) throws NoSuchAlgorithmException {
        // Both checks throw IllegalArgumentException with the same message, so a caller cannot
        // tell which one failed.
        if (privateKey.length != 32) {
            throw new IllegalArgumentException("Invalid identity");
        }
        UUID uuid = UUID.fromString(identityId);
        // fromString also accepts non-canonical text such as upper-case hex. The round trip admits
        // only the lower-case canonical form.
        if (!uuid.toString().equals(identityId)) {
            throw new IllegalArgumentException("Invalid identity");
        }
        // The array is kept, not copied, so close also wipes the caller's array.
        this.privateKey = privateKey;
        this.identityId = identityId;
        CurveKey keyPair = CurveProvider.getInstance("25519");
        try {
            keyPair.loadPrivateKey(privateKey);
            this.publicKey = new byte[32];
            keyPair.copyPublicKey(this.publicKey, 0);
        } finally {
            // The curve key object is destroyed even when loading fails. Only the copied public
            // key outlives it.
            keyPair.destroy();
        }
    }

    @Override
    public final void close() {
        Arrays.fill(this.privateKey, (byte) 0);
    }
}
