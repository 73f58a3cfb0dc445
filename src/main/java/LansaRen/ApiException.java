package LansaRen;

/**
 * An error of the API or of the settings, with the code it is reported under.
 */
public class ApiException extends RequestException {
    public ApiException(String code, String message) {
        super(code, message);
    }
}
