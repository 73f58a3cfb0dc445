package LansaRen;

/**
 * A transform that encrypts or decrypts data, part by part.
 */
public interface CryptoTransform {
    /** Transforms length bytes of input from offset; last ends the data and flushes the padding. */
    byte[] process(byte[] input, int offset, int length, boolean last) throws CipherException;
}
