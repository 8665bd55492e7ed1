// Stand-in for the Noise protocol library's Diffie-Hellman factory (not served), used by KeyIdentity:
// it hands out the X25519 curve, done with the JDK's own X25519.
package crypto;

import java.security.NoSuchAlgorithmException;

public final class CurveProvider {
    private CurveProvider() {
    }

    public static CurveKey getInstance(String curve) throws NoSuchAlgorithmException {
        if (!"25519".equals(curve)) {
            throw new NoSuchAlgorithmException(curve);
        }
        return new CurveKey();
    }
}
