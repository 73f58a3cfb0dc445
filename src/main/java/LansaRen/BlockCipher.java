/*
 * Wraps one javax.crypto Cipher built once by CipherUtils.newCipher; process feeds it data chunk
 * by chunk with update and ends with doFinal on the last chunk.
 */
package LansaRen;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;

/**
 * A block cipher in one of the numbered cipher and padding modes (see CipherUtils), over a
 * javax.crypto cipher.
 */
class BlockCipher implements CryptoTransform {
    private final Cipher cipher;

    BlockCipher(String algorithm, byte[] key, byte[] iv, boolean encrypt, int cipherMode, int paddingMode,
            int feedbackSize) throws CipherException {
        cipher = CipherUtils.newCipher(algorithm, key, iv, encrypt, cipherMode, paddingMode, feedbackSize);
    }

    @Override
    public byte[] process(byte[] input, int offset, int length, boolean last) throws CipherException {
        try {
            byte[] out = last ? cipher.doFinal(input, offset, length) : cipher.update(input, offset, length);
            // update returns null when the input is too short to complete a block, so an empty
            // array is returned instead.
            return out == null ? new byte[0] : out;
        } catch (GeneralSecurityException e) {
            throw new CipherException("Cannot process the data: " + e.getMessage(), e);
        }
    }
}
