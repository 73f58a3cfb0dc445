package LansaRen;

import java.util.List;

/**
 * The records a request reads or has written.
 */
public interface StreamSource {
    List<DataRecord> records();
}
