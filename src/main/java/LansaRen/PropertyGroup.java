package LansaRen;

import java.util.List;

/**
 * A cursor over rows of connection property details: next moves to the following row, get reads
 * one of its columns ("" for a column the row does not have).
 */
public class PropertyGroup {
    private final List<String[]> rows;
    private final DataRecord record;
    private int index = -1;

    PropertyGroup(List<String[]> rows) {
        this.rows = rows;
        this.record = null;
    }

    /**
     * The values of one record, read by name.
     */
    PropertyGroup(DataRecord record) {
        this.rows = null;
        this.record = record;
    }

    /**
     * The record's value under the descriptor's name; with ignoreCase unset, only a name written
     * the same way matches.
     */
    public String getValue(Descriptor descriptor, boolean ignoreCase) {
        if (!ignoreCase && !record.names().contains(descriptor.getName())) {
            return null;
        }
        return record.getValue(descriptor.getName());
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
