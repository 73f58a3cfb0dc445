package LansaRen;

/**
 * The text an error is reported with: its message, or its type when it has none.
 */
public class ExceptionFormatter {
    public static String format(Throwable e) {
        return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
    }
}
