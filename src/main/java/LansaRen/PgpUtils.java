package LansaRen;

import java.security.MessageDigest;

/**
 * OpenPGP numbers (RFC 4880, 9.2 and 9.4): the symmetric algorithms with their key and block
 * sizes, the hash algorithms, and the error texts of the OpenPGP packets.
 */
final class PgpUtils {
    // Symmetric algorithms by number: javax.crypto name, display name, key size in bits.
    private static final String[] CIPHERS = {null, "IDEA", "DESede", "CAST5", "Blowfish", null, null,
            "AES", "AES", "AES", "Twofish"};
    private static final String[] CIPHER_NAMES = {"Plaintext", "IDEA", "TripleDES", "CAST5", "Blowfish", null,
            null, "AES128", "AES192", "AES256", "Twofish"};
    private static final int[] KEY_SIZES = {0, 128, 192, 128, 128, 0, 0, 128, 192, 256, 256};
    // Hash algorithms by number.
    private static final String[] HASHES = {null, "MD5", "SHA-1", "RIPEMD160", null, null, null, null,
            "SHA-256", "SHA-384", "SHA-512", "SHA-224"};

    private PgpUtils() {
    }

    static String getCipherName(int algorithm) throws CipherException {
        String name = lookup(CIPHERS, algorithm);
        if (name == null) {
            throw new CipherException("Unsupported symmetric algorithm " + algorithm + ".");
        }
        return name;
    }

    static String getAlgorithmName(int algorithm) {
        String name = lookup(CIPHER_NAMES, algorithm);
        return name != null ? name : "Unknown (" + algorithm + ")";
    }

    /** The key size in bits. */
    static int getKeySize(int algorithm) {
        return lookup(CIPHERS, algorithm) != null ? KEY_SIZES[algorithm] : 0;
    }

    /** The block size in bytes: 8 for the 64-bit ciphers (1 to 4), 16 for the others. */
    static int getBlockSize(int algorithm) {
        return algorithm <= 4 ? 8 : 16;
    }

    static MessageDigest getDigest(int hashAlgorithm) throws CipherException {
        String name = lookup(HASHES, hashAlgorithm);
        if (name == null) {
            throw new CipherException("Unsupported hash algorithm " + hashAlgorithm + ".");
        }
        return CipherUtils.newDigest(name);
    }

    /** The algorithm's cipher; the CFB mode feeds back a whole block, as OpenPGP does. */
    static BlockCipher createCipher(int algorithm, byte[] key, byte[] iv, boolean encrypt, int cipherMode,
            int paddingMode) throws CipherException {
        return new BlockCipher(getCipherName(algorithm), key, iv, encrypt, cipherMode, paddingMode,
                getBlockSize(algorithm) * 8);
    }

    static String getErrorMessage(int code) {
        switch (code) {
            case 130:
                return "Cannot encrypt the session key.";
            default:
                return "OpenPGP error " + code + ".";
        }
    }

    static void appendHex(byte[] data, int length, ProtocolString out) {
        ProtocolUtils.appendHex(data, length, out);
    }

    private static String lookup(String[] names, int index) {
        return index >= 0 && index < names.length ? names[index] : null;
    }
}
