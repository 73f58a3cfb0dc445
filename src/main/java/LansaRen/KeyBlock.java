package LansaRen;

import javax.crypto.Cipher;

/**
 * A key for the standard 64-bit block cipher, encrypting single blocks (ECB, no padding).
 */
class KeyBlock {
    private byte[] key;
    private Cipher cipher;

    void setKey(byte[] key) {
        this.key = key.clone();
        cipher = null;
    }

    Cipher getCipher() throws CipherException {
        if (cipher == null) {
            cipher = CipherUtils.newCipher(CipherUtils.BLOCK_ALGORITHM, key, null, true, CipherUtils.MODE_ECB,
                    CipherUtils.PADDING_NONE, 0);
        }
        return cipher;
    }
}
