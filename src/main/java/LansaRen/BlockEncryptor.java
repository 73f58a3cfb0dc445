package LansaRen;

/**
 * Encrypts with the standard 64-bit block cipher (CipherUtils.BLOCK_ALGORITHM).
 */
class BlockEncryptor extends BlockCipher {
    BlockEncryptor(byte[] key, byte[] iv, int cipherMode, int paddingMode, int feedbackSize) throws CipherException {
        super(CipherUtils.BLOCK_ALGORITHM, key, iv, true, cipherMode, paddingMode, feedbackSize);
    }
}
