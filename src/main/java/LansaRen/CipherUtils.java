package LansaRen;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Makes the javax.crypto ciphers and digests the cipher classes use, and maps the cipher and
 * padding mode numbers to them. Algorithms the JDK lacks (CAST5, IDEA, Twofish, RIPEMD-160) come
 * from the BouncyCastle provider.
 */
final class CipherUtils {
    /** The standard 64-bit block cipher of BlockCipherSpec and BlockCipherStream. */
    static final String BLOCK_ALGORITHM = "CAST5";
    static final int MODE_CBC = 1;
    static final int MODE_ECB = 2;
    static final int PADDING_NONE = 1;
    static final int PADDING_PKCS7 = 2;
    // Cipher modes by number: 1 CBC, 2 ECB, 3 OFB, 4 CFB, 5 CTS.
    private static final String[] MODES = {null, "CBC", "ECB", "OFB", "CFB", "CTS"};
    // Padding modes by number: 1 none, 2 PKCS7, 3 zeros, 4 ANSI X9.23, 5 ISO 10126.
    private static final String[] PADDINGS = {null, "NoPadding", "PKCS5Padding", "ZeroBytePadding",
            "X923Padding", "ISO10126Padding"};
    private static final Provider PROVIDER = new BouncyCastleProvider();

    private CipherUtils() {
    }

    /**
     * A cipher ready to encrypt or decrypt. OFB and CFB feed back feedbackSize bits; every mode
     * but ECB takes the leading block of iv.
     */
    static Cipher newCipher(String algorithm, byte[] key, byte[] iv, boolean encrypt, int cipherMode,
            int paddingMode, int feedbackSize) throws CipherException {
        if (cipherMode < 1 || cipherMode >= MODES.length || paddingMode < 1 || paddingMode >= PADDINGS.length) {
            throw new CipherException("Unsupported cipher mode " + cipherMode + " or padding mode " + paddingMode + ".");
        }
        String mode = MODES[cipherMode];
        if (mode.equals("OFB") || mode.equals("CFB")) {
            mode += feedbackSize;
        }
        try {
            String transformation = algorithm + "/" + mode + "/" + PADDINGS[paddingMode];
            Cipher cipher;
            try {
                cipher = Cipher.getInstance(transformation);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                cipher = Cipher.getInstance(transformation, PROVIDER);
            }
            SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
            int opmode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            if (cipherMode == MODE_ECB) {
                cipher.init(opmode, keySpec);
            } else {
                cipher.init(opmode, keySpec, new IvParameterSpec(iv, 0, cipher.getBlockSize()));
            }
            return cipher;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CipherException("Cannot create the " + algorithm + " cipher: " + e.getMessage(), e);
        }
    }

    static MessageDigest newDigest(String algorithm) throws CipherException {
        try {
            try {
                return MessageDigest.getInstance(algorithm);
            } catch (NoSuchAlgorithmException e) {
                return MessageDigest.getInstance(algorithm, PROVIDER);
            }
        } catch (NoSuchAlgorithmException e) {
            throw new CipherException("Unsupported hash algorithm " + algorithm + ".", e);
        }
    }

    /** Encrypts one block in place with the key block's cipher. */
    static void transform(byte[] block, KeyBlock keyBlock) throws CipherException {
        try {
            byte[] out = keyBlock.getCipher().doFinal(block);
            System.arraycopy(out, 0, block, 0, block.length);
        } catch (GeneralSecurityException e) {
            throw new CipherException("Cannot encrypt the block: " + e.getMessage(), e);
        }
    }
}
