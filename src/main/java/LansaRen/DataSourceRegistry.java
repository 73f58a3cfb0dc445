/*
 * Caches one open DataConnection for each driver, environment and scope. getDataSource returns the
 * cached connection or, on the first request, builds one through the registered DataDriver,
 * applies any filter constants, opens it and caches it. The datasource name and conditions are not
 * part of the key, so later calls with different values get the connection already cached.
 * closeAll empties the cache and the driver table under the same lock.
 */
package LansaRen;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class DataSourceRegistry {
	private Hashtable<String,DataDriver> drivers = new Hashtable<String,DataDriver>();
	private Hashtable<String,DataConnection> dataSources = new Hashtable<String,DataConnection>();

	public void registerDriver(String name, DataDriver driver) {
		drivers.put(name, driver);
	}
	
	public DataConnection getDataSource(String environment, String driver, String scope, String datasource, List<FilterConstant> conditions) throws ApiException {
		// Example: driver "db", environment "prod" and scope "main" give the key "db_prod_main".
		String key = buildKey(environment, driver, scope);
		synchronized(dataSources) {
			if (dataSources.containsKey(key)) {
				return dataSources.get(key);
			}
			else {
				DataConnection dataSource = createDataSource(environment,driver,scope,datasource,conditions);
				if (dataSource != null) {
					try {
						// The connection is cached only after open succeeds. If open fails, the
						// error is wrapped and nothing is stored.
						dataSource.open();
						dataSources.put(key,dataSource);
					}
					catch (Exception e) {
						throw new ApiException(null, ExceptionFormatter.format(e));
					}
				}
				return dataSource;
			}
		}
	}

	public void closeAll() throws Exception {
		DataConnection dataSource;
		Exception failure = null;
		// The same lock as getDataSource. A failed close does not stop the others: the first
		// failure is thrown once all are closed.
		synchronized(dataSources) {
			Enumeration keys = dataSources.keys();
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				dataSource = dataSources.remove(key);
				try {
					dataSource.close();
				} catch (Exception e) {
					if (failure == null) {
						failure = e;
					}
				}
			}
			// Drivers are cleared too, so each one must be registered again before new data
			// sources can be created.
			drivers.clear();
		}
		if (failure != null) {
			throw failure;
		}
	}

	private DataConnection createDataSource(String environment,	String driver, String scope, String datasource, List<FilterConstant> constants) throws ApiException {
		DataConnection retval = null;
		if (drivers.containsKey(driver)) {
			DataDriver dataDriver = drivers.get(driver);
			try {
				retval = dataDriver.createConnection(environment, driver, scope, datasource);
				if (constants != null) {
					for(FilterConstant filterConstant: constants) {
						retval.addFilterConstant(filterConstant);
					}
				}
			}
			catch (Exception ex) {
				throw new ApiException(null, "Unable to create data source with driver '" + driver + "', " +  XmlUtils.getErrorMessage(ex));
			}
		}
		// An unregistered driver, or a driver that returns null, raises an error instead of
		// returning null.
		if (retval == null) {
			throw new ApiException(null, "Unable to load the driver '" + driver + "'. ");
		}
		return retval;
	}

	private static String buildKey(String environment, String driver, String scope) {
		return driver + "_" + environment + "_" + scope;
	}

}
