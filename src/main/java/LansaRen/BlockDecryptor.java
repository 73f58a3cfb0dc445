package LansaRen;

/**
 * Decrypts with the standard 64-bit block cipher (CipherUtils.BLOCK_ALGORITHM).
 */
class BlockDecryptor extends BlockCipher {
    BlockDecryptor(byte[] key, byte[] iv, int cipherMode, int paddingMode, int feedbackSize) throws CipherException {
        super(CipherUtils.BLOCK_ALGORITHM, key, iv, false, cipherMode, paddingMode, feedbackSize);
    }
}
