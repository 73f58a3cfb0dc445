package LansaRen;

/**
 * Builds ApiExceptions whose message has {0}, {1}, ... placeholders filled from the arguments.
 */
public class ErrorFactory {
    public static ApiException create(String code, String message, Object... args) {
        return new ApiException(code, XmlUtils.format(message, args));
    }
}
