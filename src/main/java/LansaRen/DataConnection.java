package LansaRen;

/**
 * A connection to a data source that DataSourceRegistry opens, caches and closes.
 */
public interface DataConnection {
    void open() throws Exception;

    void close() throws Exception;

    void addFilterConstant(FilterConstant constant);
}
