package LansaRen;

/**
 * Error raised by the protocol components, ciphers and wire messages: an error code and a message,
 * optionally with a cause.
 */
public class ProtocolException extends Exception {
    private final int code;

    ProtocolException(String message) {
        this(0, message);
    }

    ProtocolException(int code, String message) {
        super(message);
        this.code = code;
    }

    ProtocolException(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
