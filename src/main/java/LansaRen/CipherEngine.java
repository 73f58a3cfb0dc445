package LansaRen;

/**
 * A cipher for CipherContext: an OpenPGP-numbered algorithm (see PgpUtils) with its key, IV and
 * padding. processBytes runs CBC over the data (PKCS#7 padded when padding is on) and keeps the
 * result as the output; processBlock transforms a single block.
 */
class CipherEngine {
    private final int algorithm;
    private final boolean padding;
    private byte[] key;
    private boolean encrypt = true;
    private byte[] iv;
    private byte[] output = new byte[0];

    private CipherEngine(int algorithm, boolean padding) {
        this.algorithm = algorithm;
        this.padding = padding;
    }

    static CipherEngine create(int algorithm, boolean padding) throws CipherException {
        PgpUtils.getCipherName(algorithm);
        return new CipherEngine(algorithm, padding);
    }

    /** A cipher with the same algorithm, key, direction and IV, and the given padding. */
    CipherEngine copy(boolean padding) {
        CipherEngine copy = new CipherEngine(algorithm, padding);
        copy.key = key;
        copy.encrypt = encrypt;
        copy.iv = iv;
        return copy;
    }

    void setKey(byte[] key, boolean encrypt) {
        this.key = key.clone();
        this.encrypt = encrypt;
    }

    void setIv(byte[] iv) {
        this.iv = iv.clone();
    }

    void processBytes(byte[] data) throws CipherException {
        output = cipher(CipherUtils.MODE_CBC, padding ? CipherUtils.PADDING_PKCS7 : CipherUtils.PADDING_NONE)
                .process(data, 0, data.length, true);
    }

    void processBlock(byte[] inbuf, byte[] outbuf) throws CipherException {
        byte[] out = cipher(CipherUtils.MODE_ECB, CipherUtils.PADDING_NONE)
                .process(inbuf, 0, PgpUtils.getBlockSize(algorithm), true);
        System.arraycopy(out, 0, outbuf, 0, out.length);
    }

    byte[] getOutput() {
        return output;
    }

    private BlockCipher cipher(int cipherMode, int paddingMode) throws CipherException {
        byte[] ivBytes = iv != null ? iv : new byte[PgpUtils.getBlockSize(algorithm)];
        return PgpUtils.createCipher(algorithm, key, ivBytes, encrypt, cipherMode, paddingMode);
    }
}
