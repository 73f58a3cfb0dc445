package LansaRen;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Reads the columns of a REST table: initialize may name a requestUrl and the jsonPath of its
 * answer where the candidate rows are; each row goes to processRow, which adds the columns it
 * makes; finish gives them as metadata rows.
 */
public abstract class MetadataRequest {
    protected ProviderConnection connection;
    protected String tableName;
    protected String baseUrl;
    protected String requestUrl;
    protected String jsonPath;
    protected TableReference tableInfo;
    protected boolean renameColumns = true;
    protected boolean useSimpleNames;
    protected final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    private final List<DataRecord> rows = new ArrayList<DataRecord>();

    public abstract void initialize() throws RequestException;

    public abstract void processRow(DataRecord row) throws RequestException;

    /**
     * The columns found, as metadata rows.
     */
    public void finish() throws RequestException {
        for (ColumnInfo column : columns) {
            rows.add(column.toRecord());
        }
    }

    /**
     * A name as a column name: the parts of a qualified name joined by "_".
     */
    protected String formatColumnName(String name) {
        return name.replace('.', '_');
    }

    /**
     * Runs the request for the table on the connection, listed in the catalog and schema of the
     * table reference, and returns its column rows.
     */
    public List<DataRecord> load(ProviderConnection connection, TableReference table) throws ApiException {
        this.connection = connection;
        this.tableName = table.getName();
        this.tableInfo = table;
        this.baseUrl = connection.getApi().getKey().getValue("BaseUrl");
        this.useSimpleNames = StringUtils.parseBoolean(connection.get("UseSimpleNames"), false);
        initialize();
        if (requestUrl != null) {
            HistoryRequest request = connection.getRequest();
            request.setUrl(requestUrl);
            for (Object item : HistoryRequest.select(request.send("get", null), jsonPath)) {
                DataRecord row = new DataRecord();
                if (item instanceof JSONObject) {
                    for (String name : ((JSONObject) item).keySet()) {
                        Object value = HistoryRequest.get((JSONObject) item, name);
                        row.setValue(name, value == null ? null : value.toString());
                    }
                }
                processRow(row);
            }
        }
        finish();
        return rows;
    }
}
