package LansaRen;

import java.util.List;

/**
 * What a request runs against: the connection's settings and the record streams it reads from and
 * writes to. Each stream is the same list on every call.
 */
public interface CursorFactory extends ConnectionProperties {
    List<DataRecord> getReadStream();

    List<DataRecord> getWriteStream();
}
