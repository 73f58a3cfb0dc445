package LansaRen;

/**
 * Settings the cipher classes read when they are created.
 */
final class CryptoConfig {
    /**
     * When set, ciphers also accept the short legacy key sizes. On by default: BlockCipherSpec's
     * default 64-bit key is one of them.
     */
    static boolean legacyKeySizes = true;

    private CryptoConfig() {
    }
}
