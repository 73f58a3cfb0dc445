package LansaRen;

/**
 * Base of the symmetric ciphers: the legal key and block sizes, the sizes and modes in use, and
 * the key and IV. A subclass sets the sizes and modes in its constructor and creates the
 * transforms. Cipher and padding modes are numbered as CipherUtils reads them.
 */
abstract class SymmetricAlgorithm {
    protected KeySizes[] legalKeySizes;
    protected KeySizes[] legalBlockSizes;
    protected int blockSize;
    protected int feedbackSize;
    protected int keySize;
    protected int cipherMode;
    protected int paddingMode;
    private byte[] key;
    private byte[] iv;

    public byte[] getKey() throws CipherException {
        if (key == null) {
            generateKey();
        }
        return key.clone();
    }

    public void setKey(byte[] key) throws CipherException {
        if (!isLegal(legalKeySizes, key.length * 8)) {
            throw new CipherException("Specified key is not a valid size for this algorithm.");
        }
        this.key = key.clone();
        this.keySize = key.length * 8;
    }

    public byte[] getIv() throws CipherException {
        if (iv == null) {
            generateIv();
        }
        return iv.clone();
    }

    public void setIv(byte[] iv) throws CipherException {
        if (!isLegal(legalBlockSizes, iv.length * 8)) {
            throw new CipherException("Specified initialization vector (IV) does not match the block size for this algorithm.");
        }
        this.iv = iv.clone();
    }

    private static boolean isLegal(KeySizes[] sizes, int bits) {
        for (KeySizes size : sizes) {
            if (size.contains(bits)) {
                return true;
            }
        }
        return false;
    }

    public abstract void generateKey() throws CipherException;

    public abstract void generateIv() throws CipherException;

    public abstract CryptoTransform createEncryptor(byte[] keyBytes, byte[] ivBytes) throws CipherException;

    public abstract CryptoTransform createDecryptor(byte[] keyBytes, byte[] ivBytes) throws CipherException;
}
