package LansaRen;

/**
 * Rows a query returns, read one at a time: hasNext moves to the next row.
 */
public interface RowReader {
    boolean hasNext();

    String[] getColumnNames();

    int columnIndex(String name);

    boolean hasValue(int column);

    String getValue(int column);
}
