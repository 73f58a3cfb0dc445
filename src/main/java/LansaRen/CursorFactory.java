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

    /**
     * The connection the request runs on.
     */
    default ProviderConnection getSession() {
        return (ProviderConnection) getSourceContext();
    }

    default String getProperty(String name) {
        return get(name);
    }

    default NamingSettings getNamingSettings() {
        return new NamingSettings(this);
    }

    default String getString(String name) {
        return get(name);
    }

    default boolean getBoolean(String name, boolean defaultValue) {
        return StringUtils.toBoolean(get(name), defaultValue);
    }
}
