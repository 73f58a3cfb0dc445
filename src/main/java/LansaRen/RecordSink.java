package LansaRen;

import java.util.List;

/**
 * An OutputTarget that appends each written row to a list of records.
 */
class RecordSink implements OutputTarget {
    private final List<DataRecord> stream;
    private DataRecord row = new DataRecord();

    RecordSink(List<DataRecord> stream) {
        this.stream = stream;
    }

    public void setValue(String name, String value) {
        row.setValue(name, value);
    }

    public void addRow() {
        stream.add(row);
        row = new DataRecord();
    }

    public void clear() {
        row = new DataRecord();
    }
}
