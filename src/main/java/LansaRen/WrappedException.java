package LansaRen;

/**
 * Unchecked carrier of a ProtocolException, thrown by the public wrapper classes.
 */
public class WrappedException extends RuntimeException {
    WrappedException(ProtocolException cause) {
        super(cause.getMessage(), cause);
    }
}
