package LansaRen;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A Marketing Cloud connection as the provider holds it: the merged settings, the log the
 * Logfile setting names (lines up to the Verbosity level are written), and the SOAP API
 * connection, opened (authenticated) through the DataSourceRegistry, which shares one among the
 * connections with the same settings. run executes a handler against it.
 */
public class ProviderConnection implements ConnectionProperties, MetadataSource {
    private static final String DRIVER = "SFMarketingCloud";
    private final Hashtable<String, Object> settings;
    private final SoapConnection api;
    private final int verbosity;
    private PrintWriter log;
    private HistoryRequest request;
    private ContextSettings dataContext;

    ProviderConnection(String client, Hashtable<String, Object> settings, DataSourceRegistry registry) throws ApiException {
        this.settings = settings;
        this.verbosity = StringUtils.parseInt(get("Verbosity"), 1);
        if (!StringUtils.isBlank(get("Logfile"))) {
            try {
                log = new PrintWriter(new FileWriter(get("Logfile"), StandardCharsets.UTF_8, true), true);
            } catch (IOException e) {
                throw ErrorFactory.create("500", "Cannot open the log file {0}: {1}", get("Logfile"), ExceptionFormatter.format(e));
            }
        }
        synchronized (registry) {
            registry.registerDriver(DRIVER, (environment, driver, scope, datasource) -> new SoapConnection(this));
            api = (SoapConnection) registry.getDataSource(StringUtils.defaultIfBlank(get("SubDomain"), ""), DRIVER, settingsDigest(), client, null);
            if (api.getQueryEngine() == null) {
                api.setQueryEngine(new SqlQueryEngine(this));
            }
        }
    }

    /**
     * A setting by name, without regard to case; null when it is not given or not text.
     */
    public String get(String name) {
        Object value = settings.get(name.toLowerCase());
        return value instanceof String ? (String) value : null;
    }

    public SoapConnection getApi() {
        return api;
    }

    /**
     * The REST request the metadata requests on this connection share.
     */
    public synchronized HistoryRequest getRequest() {
        if (request == null) {
            request = new HistoryRequest(api);
        }
        return request;
    }

    /**
     * The data context statements and metadata run on: the Marketing Cloud's, wrapped by the
     * user-defined views of the UserDefinedViews file when that is set.
     */
    public ContextSettings getDataContext() {
        if (dataContext == null) {
            dataContext = new MarketingCloudContext(this);
            if (!StringUtils.isBlank(get("UserDefinedViews"))) {
                UserViewsSchema views = new UserViewsSchema(new Request(this), dataContext);
                views.addView(new UserViewProvider(this, get("UserDefinedViews")));
                dataContext = views;
            }
        }
        return dataContext;
    }

    public PrintWriter getLog() {
        return log;
    }

    public boolean isHiddenProperty(String name) {
        return DriverProperties.isSecret(name);
    }

    /**
     * The compound Other setting ("a=1;b=2") as the log shows it, secret values masked.
     */
    public String formatOtherProperty(String value) {
        List<String> parts = new ArrayList<String>();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(FilterBuilder.parseConnectionString(value)).entrySet()) {
            parts.add(e.getKey() + "=" + StringUtils.formatForLog(e.getKey(), e.getValue(), ProductInfo.getInstance()));
        }
        return String.join(";", parts);
    }

    /**
     * Writes a log line when the level is within Verbosity; the message's {0}, {1}, ... are filled
     * with the arguments.
     */
    public void log(int level, LogCategory category, String message, Object... args) {
        if (log != null && level <= verbosity) {
            log.println(LocalDateTime.now() + "\t" + level + "\t" + category + "\t" + StringUtils.format(message, args));
        }
    }

    public void close() {
        if (log != null) {
            log.close();
            log = null;
        }
    }

    /**
     * Runs the handler with these parameters, and returns the rows it wrote. tableTypes, when not
     * null, limits the table types a metadata handler lists; tables, when not null, are the tables
     * the handler may look a name up in.
     */
    List<DataRecord> run(RequestHandler handler, DataRecord parameters, String tableTypes, List<DataRecord> tables) throws ApiException {
        ProviderRequestContext context = newContext(tables);
        if (tableTypes != null) {
            context.getFilters().setValue("TableType", tableTypes);
        }
        context.execute(handler, parameters);
        return context.getWriter().records();
    }

    /**
     * A context for handlers run against this connection ("connection", and "provider" for
     * handlers that run others); tables, when not null, are the tables a handler may look a name
     * up in.
     */
    ProviderRequestContext newContext(List<DataRecord> tables) {
        ProviderRequestContext context = new ProviderRequestContext(new Request(this), new ArrayList<DataEntry>());
        context.setProperty("connection", api);
        context.setProperty("provider", this);
        if (tables != null) {
            context.setProperty("tables", tables);
        }
        return context;
    }

    /**
     * The metadata rows of the tables and views of the types asked for (null for all).
     */
    List<DataRecord> listTables(String tableTypes) throws ApiException {
        List<DataRecord> rows = new ArrayList<DataRecord>(run(new TableMetadataReader(), new DataRecord(), tableTypes, null));
        rows.addAll(run(new SchemaTableWriter(), new DataRecord(), tableTypes, null));
        if (isRest() && (tableTypes == null || tableTypes.toUpperCase().contains("TABLE"))) {
            rows.addAll(RestApiTables.listTables(api.getClientName(), api.getClientId()));
        }
        return rows;
    }

    /**
     * Whether the tables are those of the REST API (Schema=REST).
     */
    boolean isRest() {
        return "REST".equalsIgnoreCase(get("Schema"));
    }

    /**
     * The column rows of a table: FieldDescriber's, or for a REST table those its definition gives,
     * or for a table of attribute sets (Contacts) those ColumnDefinitionLoader reads.
     */
    List<DataRecord> describe(String table, List<DataRecord> tables) throws ApiException {
        if (!isRest()) {
            DataRecord parameters = new DataRecord();
            parameters.setValue("tableName", table);
            return run(new FieldDescriber(), parameters, null, tables);
        }
        UserSession definition = FilterBuilder.getTableDefinition(this, table, true);
        if (StringUtils.toBoolean(definition.getAttribute("isdynamictable"), false)) {
            return new ColumnDefinitionLoader().load(this, new TableReference(api.getClientName(), api.getClientId(), definition.getName(), null));
        }
        return RestApiTables.describe(definition.getName(), api.getClientName(), api.getClientId());
    }

    private String settingsDigest() {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (Map.Entry<String, Object> e : new TreeMap<String, Object>(settings).entrySet()) {
                digest.update((e.getKey() + "=" + e.getValue() + ";").getBytes(StandardCharsets.UTF_8));
            }
            return HexFormat.of().formatHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One run's settings and record streams.
     */
    static class Request implements CursorFactory {
        private final ProviderConnection settings;
        private final List<DataRecord> input = new ArrayList<DataRecord>();
        private final List<DataRecord> output = new ArrayList<DataRecord>();

        Request(ProviderConnection settings) {
            this.settings = settings;
        }

        public MetadataSource getSourceContext() {
            return settings;
        }

        public String get(String name) {
            return settings.get(name);
        }

        public List<DataRecord> getReadStream() {
            return input;
        }

        public List<DataRecord> getWriteStream() {
            return output;
        }
    }
}
