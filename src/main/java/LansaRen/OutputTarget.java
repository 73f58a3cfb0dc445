package LansaRen;

/**
 * Where a handler writes its rows: values are set on the row being built, and addRow writes it.
 * set and commit are the same steps under the names some handlers use.
 */
public interface OutputTarget {
    void setValue(String name, String value);

    void addRow() throws ApiException;

    /**
     * Drops the row being built.
     */
    void clear();

    default void set(String name, String value) {
        setValue(name, value);
    }

    default void commit() throws ApiException {
        addRow();
    }
}
