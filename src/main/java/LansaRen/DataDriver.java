package LansaRen;

/**
 * Creates the connections DataSourceRegistry opens for a driver name.
 */
public interface DataDriver {
    DataConnection createConnection(String environment, String driver, String scope, String datasource) throws Exception;
}
