package LansaRen;

/**
 * A batch of rows could not be read or sent.
 */
public class BatchException extends ApiException {
    public BatchException(String message) {
        super("500", message);
    }
}
