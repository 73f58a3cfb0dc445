package LansaRen;

/**
 * The text an error message ends with when it tells the error that caused it.
 */
public class ErrorText {
    public static String describe(Throwable cause) {
        return " " + ExceptionFormatter.format(cause);
    }
}
