package LansaRen;

import java.util.List;

/**
 * A StreamSource over a list of records held in memory.
 */
class BufferedSource implements StreamSource {
    private final List<DataRecord> stream;

    BufferedSource(List<DataRecord> stream) {
        this.stream = stream;
    }

    public List<DataRecord> records() {
        return stream;
    }
}
