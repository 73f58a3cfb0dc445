package LansaRen;

/**
 * Error raised by the cipher classes: a key, IV, mode or algorithm the cipher refuses, or a
 * failure of the underlying javax.crypto primitive.
 */
public class CipherException extends Exception {
    CipherException(String message) {
        super(message);
    }

    CipherException(String message, Throwable cause) {
        super(message, cause);
    }
}
