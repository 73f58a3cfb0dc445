package LansaRen;

import java.util.List;

/**
 * What a request runs against: the connection's settings and the record streams it reads from and
 * writes to. Each stream is the same list on every call.
 */
public interface CursorFactory extends ConnectionProperties {
    List<DataRecord> getReadStream();

    List<DataRecord> getWriteStream();

    /**
     * The connection the rows come from.
     */
    MetadataSource getSourceContext();

    default String getString(String name) {
        return get(name);
    }

    default boolean getBoolean(String name, boolean defaultValue) {
        return StringUtils.toBoolean(get(name), defaultValue);
    }
}
