// Stand-in for the Noise protocol library's X25519 key (not served), used by KeyIdentity: a private
// key and the public key derived from it (the private scalar times the base point 9), with the JDK's X25519.
package crypto;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.NamedParameterSpec;
import java.security.spec.XECPrivateKeySpec;
import java.security.spec.XECPublicKeySpec;
import java.util.Arrays;
import javax.crypto.KeyAgreement;

public final class CurveKey {
    private final byte[] publicKey = new byte[32];
    private byte[] privateKey;

    public void loadPrivateKey(byte[] key) {
        try {
            KeyFactory factory = KeyFactory.getInstance("X25519");
            KeyAgreement agreement = KeyAgreement.getInstance("X25519");
            agreement.init(factory.generatePrivate(new XECPrivateKeySpec(NamedParameterSpec.X25519, key.clone())));
            agreement.doPhase(factory.generatePublic(new XECPublicKeySpec(NamedParameterSpec.X25519, BigInteger.valueOf(9))), true);
            System.arraycopy(agreement.generateSecret(), 0, publicKey, 0, 32);
            privateKey = key.clone();
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void copyPublicKey(byte[] out, int offset) {
        System.arraycopy(publicKey, 0, out, offset, 32);
    }

    public void destroy() {
        if (privateKey != null) {
            Arrays.fill(privateKey, (byte) 0);
        }
        Arrays.fill(publicKey, (byte) 0);
    }
}
