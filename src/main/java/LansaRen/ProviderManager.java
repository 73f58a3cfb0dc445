package LansaRen;

import java.util.Hashtable;

/**
 * Opens provider connections for the product's drivers. Named providers may be registered for a
 * driver to find; every other connection is a Marketing Cloud connection, whose API connections
 * the registry opens and caches.
 */
public class ProviderManager {
    private static final ProviderManager INSTANCE = new ProviderManager();
    private final Hashtable<String, Object> providers = new Hashtable<String, Object>();
    private final DataSourceRegistry registry = new DataSourceRegistry();

    public static ProviderManager getInstance() {
        return INSTANCE;
    }

    /**
     * The provider registered under that name, or null.
     */
    public Object findProvider(String name) {
        return providers.get(name.toLowerCase());
    }

    public void registerProvider(String name, Object provider) {
        providers.put(name.toLowerCase(), provider);
    }

    /**
     * Opens a connection with the merged settings (lower-case names); the client is the program
     * that asks for it.
     */
    public Object createConnection(String client, String connectionString, Hashtable<String, Object> settings) throws ApiException {
        return new ProviderConnection(client, settings, registry);
    }
}
