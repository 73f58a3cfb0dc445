package LansaRen;

/**
 * Reads a column's text value as the column's Java type.
 */
public interface FieldHandler {
    Object read(String text) throws Exception;
}
