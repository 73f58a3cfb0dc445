package LansaRen;

/**
 * An error raised while a request runs, with the code it is reported under. Unchecked: handlers
 * that declare ApiException and those that declare RequestException call each other.
 */
public class RequestException extends RuntimeException {
    private final String code;

    public RequestException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
