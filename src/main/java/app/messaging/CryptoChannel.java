package app.messaging;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.XECPublicKey;
import java.security.spec.NamedParameterSpec;
import java.security.spec.XECPrivateKeySpec;
import java.security.spec.XECPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Noise handshake and transport keys of one end-to-end session: pattern KK with Curve25519,
 * ChaCha20-Poly1305 and SHA-256, since both ends know each other's static key from the bind. The
 * initiator writes "e, es, ss", the responder answers "e, ee, se"; after that `cipher` holds a send
 * and a receive key. Messages carry the nonce as their sequence number.
 */
public final class CryptoChannel {
    private static final byte[] PROTOCOL = "Noise_KK_25519_ChaChaPoly_SHA256".getBytes(StandardCharsets.US_ASCII);
    private static final BigInteger BASE_POINT = BigInteger.valueOf(9);

    public final boolean initiator;
    /** The transport keys once the handshake is complete; null before and after close. */
    public Keys cipher;
    /** The nonce of the next message sent; the caller sends it as the message's sequence. */
    public long sendNonce;

    private final PrivateKey localStatic;
    private final PublicKey remoteStatic;
    private KeyPair localEphemeral;
    private PublicKey remoteEphemeral;
    private byte[] chainingKey;
    private byte[] hash;
    private byte[] key;
    private long nonce;
    /** Handshake messages written or read so far; two complete it. */
    private int messages;

    public CryptoChannel(boolean initiator, byte[] localPrivateKey, byte[] remoteStaticPublicKey, String prologue) {
        this.initiator = initiator;
        try {
            KeyFactory factory = KeyFactory.getInstance("X25519");
            localStatic = factory.generatePrivate(new XECPrivateKeySpec(NamedParameterSpec.X25519, localPrivateKey.clone()));
            remoteStatic = decode(remoteStaticPublicKey);
            byte[] localPublic = dh(localStatic, factory.generatePublic(new XECPublicKeySpec(NamedParameterSpec.X25519, BASE_POINT)));
            hash = PROTOCOL.clone();
            chainingKey = hash.clone();
            mixHash(prologue.getBytes(StandardCharsets.UTF_8));
            // The pre-messages: the initiator's static key first, then the responder's.
            mixHash(initiator ? localPublic : remoteStaticPublicKey);
            mixHash(initiator ? remoteStaticPublicKey : localPublic);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True while the next handshake message is this side's to write. */
    public final boolean isWriter() {
        return cipher == null && messages < 2 && (messages == 0) == initiator;
    }

    public final byte[] writeMessage() {
        if (!isWriter()) {
            throw new IllegalStateException("Handshake state does not allow writing messages");
        }
        try {
            localEphemeral = KeyPairGenerator.getInstance("X25519").generateKeyPair();
            byte[] ephemeral = encode((XECPublicKey) localEphemeral.getPublic());
            mixHash(ephemeral);
            if (initiator) {
                mixKey(dh(localEphemeral.getPrivate(), remoteStatic));
                mixKey(dh(localStatic, remoteStatic));
            } else {
                mixKey(dh(localEphemeral.getPrivate(), remoteEphemeral));
                mixKey(dh(localEphemeral.getPrivate(), remoteStatic));
            }
            byte[] payload = encryptAndHash(new byte[0]);
            messages++;
            byte[] message = Arrays.copyOf(ephemeral, ephemeral.length + payload.length);
            System.arraycopy(payload, 0, message, ephemeral.length, payload.length);
            return message;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the peer's handshake message; a bad one throws, and the last one completes the handshake. */
    public final void readMessage(byte[] message) {
        if (cipher != null || messages >= 2 || isWriter() || message.length < 32) {
            throw new IllegalStateException("Unexpected handshake message");
        }
        try {
            byte[] ephemeral = Arrays.copyOf(message, 32);
            remoteEphemeral = decode(ephemeral);
            mixHash(ephemeral);
            if (initiator) {
                mixKey(dh(localEphemeral.getPrivate(), remoteEphemeral));
                mixKey(dh(localStatic, remoteEphemeral));
            } else {
                mixKey(dh(localStatic, remoteEphemeral));
                mixKey(dh(localStatic, remoteStatic));
            }
            if (decryptAndHash(Arrays.copyOfRange(message, 32, message.length)).length != 0) {
                throw new SecurityException("Unexpected handshake payload");
            }
            messages++;
            completeHandshake();
        } catch (GeneralSecurityException e) {
            throw new SecurityException(e);
        }
    }

    /** Once both messages are through, splits the chaining key into the transport keys. */
    public final void completeHandshake() {
        if (cipher != null || messages < 2) {
            return;
        }
        try {
            byte[][] keys = hkdf(chainingKey, new byte[0]);
            cipher = initiator ? new Keys(keys[0], keys[1]) : new Keys(keys[1], keys[0]);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        clearHandshake();
    }

    /** Encrypts with the send key and nonce `sendNonce` into `out`; returns the bytes written. */
    public final int encrypt(byte[] ad, byte[] plain, byte[] out) {
        try {
            byte[] sealed = seal(Cipher.ENCRYPT_MODE, cipher.send, sendNonce, ad, plain);
            System.arraycopy(sealed, 0, out, 0, sealed.length);
            return sealed.length;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts a message of the given sequence with the receive key; a forged one throws. */
    public final byte[] decrypt(long sequence, String aad, byte[] data) {
        if (cipher == null) {
            throw new IllegalStateException("Session unavailable");
        }
        try {
            return seal(Cipher.DECRYPT_MODE, cipher.receive, sequence, aad.getBytes(StandardCharsets.UTF_8), data);
        } catch (GeneralSecurityException e) {
            throw new SecurityException(e);
        }
    }

    public final void close() {
        clearHandshake();
        if (cipher != null) {
            Arrays.fill(cipher.send, (byte) 0);
            Arrays.fill(cipher.receive, (byte) 0);
            cipher = null;
        }
    }

    private void clearHandshake() {
        for (byte[] secret : new byte[][]{chainingKey, key, hash}) {
            if (secret != null) {
                Arrays.fill(secret, (byte) 0);
            }
        }
        chainingKey = key = null;
        localEphemeral = null;
    }

    private void mixHash(byte[] data) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(hash);
        hash = digest.digest(data);
    }

    private void mixKey(byte[] input) throws GeneralSecurityException {
        byte[][] keys = hkdf(chainingKey, input);
        Arrays.fill(input, (byte) 0);
        chainingKey = keys[0];
        key = keys[1];
        nonce = 0;
    }

    private byte[] encryptAndHash(byte[] plain) throws GeneralSecurityException {
        byte[] out = seal(Cipher.ENCRYPT_MODE, key, nonce++, hash, plain);
        mixHash(out);
        return out;
    }

    private byte[] decryptAndHash(byte[] data) throws GeneralSecurityException {
        byte[] plain = seal(Cipher.DECRYPT_MODE, key, nonce++, hash, data);
        mixHash(data);
        return plain;
    }

    private static byte[][] hkdf(byte[] chainingKey, byte[] input) throws GeneralSecurityException {
        byte[] temp = hmac(chainingKey, input);
        byte[] first = hmac(temp, new byte[]{1});
        byte[] withCounter = Arrays.copyOf(first, first.length + 1);
        withCounter[first.length] = 2;
        byte[] second = hmac(temp, withCounter);
        Arrays.fill(temp, (byte) 0);
        return new byte[][]{first, second};
    }

    private static byte[] hmac(byte[] key, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }

    private static byte[] seal(int mode, byte[] key, long nonce, byte[] ad, byte[] data) throws GeneralSecurityException {
        // The 96-bit nonce is four zero bytes and the counter in little-endian order.
        byte[] iv = new byte[12];
        for (int i = 0; i < 8; i++) {
            iv[4 + i] = (byte) (nonce >>> (8 * i));
        }
        Cipher cipher = Cipher.getInstance("ChaCha20-Poly1305");
        cipher.init(mode, new SecretKeySpec(key, "ChaCha20"), new IvParameterSpec(iv));
        cipher.updateAAD(ad);
        return cipher.doFinal(data);
    }

    private static byte[] dh(PrivateKey local, PublicKey remote) throws GeneralSecurityException {
        KeyAgreement agreement = KeyAgreement.getInstance("X25519");
        agreement.init(local);
        agreement.doPhase(remote, true);
        return agreement.generateSecret();
    }

    /** A 32-byte little-endian u coordinate as a key (the top bit is ignored). */
    private static PublicKey decode(byte[] raw) throws GeneralSecurityException {
        if (raw.length != 32) {
            throw new IllegalArgumentException("Invalid key");
        }
        byte[] bigEndian = new byte[32];
        for (int i = 0; i < 32; i++) {
            bigEndian[i] = raw[31 - i];
        }
        bigEndian[0] &= 0x7f;
        return KeyFactory.getInstance("X25519").generatePublic(
                new XECPublicKeySpec(NamedParameterSpec.X25519, new BigInteger(1, bigEndian)));
    }

    private static byte[] encode(XECPublicKey key) {
        byte[] bigEndian = key.getU().toByteArray();
        byte[] raw = new byte[32];
        for (int i = 0; i < 32 && i < bigEndian.length; i++) {
            raw[i] = bigEndian[bigEndian.length - 1 - i];
        }
        return raw;
    }

    /** The transport keys of a session. */
    public static final class Keys {
        public final byte[] send;
        public final byte[] receive;

        Keys(byte[] send, byte[] receive) {
            this.send = send;
            this.receive = receive;
        }
    }
}
