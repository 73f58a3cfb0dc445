package LansaRen;

/**
 * A service error that may succeed when retried after the delay it carries.
 */
public class ServiceException extends RequestException {
    private int retryDelay;

    public ServiceException(String code, String message) {
        super(code, message);
    }

    public void setRetryDelay(int milliseconds) {
        this.retryDelay = milliseconds;
    }
}
