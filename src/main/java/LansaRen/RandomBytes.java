package LansaRen;

import java.security.SecureRandom;

/**
 * Random bytes for keys, IVs and salts, from a SecureRandom.
 */
final class RandomBytes {
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomBytes() {
    }

    static byte[] generate(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
