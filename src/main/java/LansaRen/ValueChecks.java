package LansaRen;

/**
 * Checks on values.
 */
class ValueChecks {
    static boolean isNull(Object value) {
        return value == null;
    }
}
