package LansaRen;

/**
 * The text an error is reported with.
 */
public class ErrorMessages {
    public static String describe(Throwable e) {
        return ExceptionFormatter.format(e);
    }
}
