/*
 * Computes the ChaCha block function over a 16-word int state and offers little-endian helpers
 * that build words from chars or bytes. chachaBlock copies the input, runs quarterRound over
 * columns and then diagonals, and adds the input back, with Java int overflow giving the wrap
 * modulo 2^32.
 */
package app.util;

public abstract class ChaChaCore {
    public static void chachaBlock(int[] out, int[] in) {
        for (int i = 0; i < 16; i++) {
            out[i] = in[i];
        }
        // Each pass is one column round plus one diagonal round, so stepping i by 2 up to 20 gives
        // ten passes.
        for (int i = 0; i < 20; i += 2) {
            quarterRound(0, 4, 8, 12, out);
            quarterRound(1, 5, 9, 13, out);
            quarterRound(2, 6, 10, 14, out);
            quarterRound(3, 7, 11, 15, out);
            quarterRound(0, 5, 10, 15, out);
            quarterRound(1, 6, 11, 12, out);
            quarterRound(2, 7, 8, 13, out);
            quarterRound(3, 4, 9, 14, out);
        }

        // This reads in after out has been changed, so in and out must be different arrays of at
        // least 16 ints.
        for (int i = 0; i < 16; i++) {
            out[i] += in[i];
        }
    }
    /**
     * Only each char's low byte is kept: pack(0x01, 0x02, 0x03, 0x04) gives 0x04030201.
     */
    public static int pack(char b0, char b1, char b2, char b3) {
        return (b0 & 0xFF) | (b1 & 0xFF) << 8 | (b2 & 0xFF) << 16 | (b3 & 0xFF) << 24;
    }
    /**
     * Needs i+3 inside the array; the bytes 78 56 34 12 (hex) give 0x12345678.
     */
    public static int readIntLE(byte[] bytes, int i) {
        return (bytes[i] & 0xFF)
                | ((bytes[i + 1] & 0xFF) << 8)
                | ((bytes[i + 2] & 0xFF) << 16)
                | ((bytes[i + 3] & 0xFF) << 24);
    }

    /**
     * The rotations use >>> so that the bits shifted out come back in at the low end without sign
     * fill.
     */
    public static void quarterRound(int a, int b, int c, int d, int[] st) {
        st[a] += st[b]; st[d] ^= st[a]; st[d] = (st[d] << 16) | (st[d] >>> 16);
        st[c] += st[d]; st[b] ^= st[c]; st[b] = (st[b] << 12) | (st[b] >>> 20);
        st[a] += st[b]; st[d] ^= st[a]; st[d] = (st[d] << 8)  | (st[d] >>> 24);
        st[c] += st[d]; st[b] ^= st[c]; st[b] = (st[b] << 7)  | (st[b] >>> 25);
    }
}
