package LansaRen;

import java.util.List;

/**
 * A cursor over rows of connection property details: next moves to the following row, get reads
 * one of its columns ("" for a column the row does not have).
 */
public class PropertyGroup {
    private final List<String[]> rows;
    private int index = -1;

    PropertyGroup(List<String[]> rows) {
        this.rows = rows;
    }

    public boolean next() {
        return ++index < rows.size();
    }

    public String get(int column) {
        String[] row = rows.get(index);
        return column < row.length ? row[column] : "";
    }

    public boolean isVisible() {
        return Boolean.parseBoolean(get(DriverProperties.VISIBLE));
    }
}
