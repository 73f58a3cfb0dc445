package LansaRen;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs SELECT on a Marketing Cloud object, data extension or view: FilterXmlBuilder turns the WHERE
 * into the Retrieve's filter and the columns the statement reads into its properties; the pages
 * follow MoreDataAvailable. What the builder marks unsupported is evaluated on the fetched rows,
 * then ORDER BY, LIMIT and MaxRows apply. The rows reach the result through CursorColumnBinder and
 * TypedRecordStream, which types each value by its column.
 */
public class SqlQueryEngine implements QueryEngine {
    private final ProviderConnection provider;
    private WriteRequest writing;
    private SPResultData results;

    SqlQueryEngine(ProviderConnection provider) {
        this.provider = provider;
    }

    /**
     * The rows of a query, each value as text.
     */
    public RowReader execute(QueryRequest query) throws Exception {
        SPResultData result = writing != null && writing.getXml().equals(query.getStatement()) ? writing.toRows() : select(query.getStatement(), null, 0);
        return new RowReader() {
            private int row = -1;

            public boolean hasNext() {
                return ++row < result.getRows().size();
            }

            public String[] getColumnNames() {
                String[] names = new String[result.getColumns().length];
                for (int i = 0; i < names.length; i++) {
                    names[i] = result.getColumns()[i].getLabel();
                }
                return names;
            }

            public int columnIndex(String name) {
                return java.util.Arrays.asList(getColumnNames()).indexOf(name);
            }

            public boolean hasValue(int column) {
                return result.getRows().get(row)[column] != null;
            }

            public String getValue(int column) {
                Object value = result.getRows().get(row)[column];
                return value == null ? null : value.toString();
            }
        };
    }

    /**
     * Runs the SELECT with its ? parameters; maxRows above 0 caps the rows.
     */
    public SPResultData select(String sql, List<Object> parameters, int maxRows) throws Exception {
        return select(SqlParser.parse(sql, parameters), maxRows);
    }

    /**
     * Runs a SELECT on one table.
     */
    public SPResultData select(RetrieveRequest request, int maxRows) throws Exception {
        List<DataRecord> tables = provider.listTables(null);
        ProviderRequestContext context = provider.newContext(tables);
        UserSession table = FilterBuilder.findTable(context, request.getTable().getName(), true);
        PropertyCatalog catalog = FilterBuilder.buildCache(context, table.getName());

        ColumnCollection<RequestColumn> columns = new ColumnCollection<RequestColumn>();
        for (RequestColumn column : request.getColumns()) {
            if (column instanceof ColumnReference && column.getName().equals("*")) {
                for (PropertyDefinition p : catalog.getProperties()) {
                    columns.add(new ColumnReference(null, p.getName()));
                }
            } else {
                columns.add(column);
            }
        }
        request.setColumns(columns);
        PropertyDefinition[] fields = new PropertyDefinition[columns.size()];
        List<ColumnReference> read = new ArrayList<ColumnReference>();
        ColumnCollection<RequestColumn> positions = new ColumnCollection<RequestColumn>();
        for (int i = 0; i < fields.length; i++) {
            RequestColumn column = columns.get(i);
            positions.add(new ColumnReference(null, String.valueOf(i)));
            int type = column.getSqlType(catalog);
            fields[i] = new PropertyDefinition(column.getName(), column.getLabel());
            PropertyDefinition property = column instanceof NullColumn || !(column instanceof ColumnReference) ? null : catalog.getProperty(column.getName());
            fields[i].setAttribute("datatype", property != null ? property.getAttribute("datatype") : TypeCodes.toDataType(type));
            for (String attribute : new String[]{"ColumnSize", "NumericPrecision", "NumericScale", "IsNullable"}) {
                fields[i].setAttribute(attribute, property != null ? property.getAttribute(attribute) : null);
            }
            column.collectColumns(read);
        }
        if (request.getWhere() != null) {
            request.getWhere().validate(catalog);
            request.getWhere().collectColumns(read);
        }
        for (OrderByColumn order : request.getOrderBy()) {
            order.getColumn().getSqlType(catalog);
            order.getColumn().collectColumns(read);
        }

        // The Retrieve asks for every column the statement reads, filtered by what the API can filter.
        RetrieveRequest fetch = new RetrieveRequest();
        fetch.getColumns().addAll(read);
        fetch.setWhere(request.getWhere());
        fetch.setTable(request.getTable());
        List<DataRecord> rows = new ArrayList<DataRecord>();
        boolean local;
        String unit = null;
        if (provider.isRest()) {
            fetch.getOrderBy().addAll(request.getOrderBy());
            local = fetchRest(fetch, catalog, table.getName(), rows);
        } else {
            FilterXmlBuilder builder = new FilterXmlBuilder(fetch, catalog);
            builder.setSession(table);
            DataRecord call = new DataRecord();
            boolean dataExtension = StringUtils.toBoolean(table.getAttribute("other:isdataextension"), false);
            call.setValue("RequestType", "Retrieve");
            call.setValue("ObjectType", dataExtension ? "DataExtensionObject[" + table.getAttribute("other:customerkey") + "]" : table.getName());
            call.setValue("CriteriaFilters", builder.getFilterXml());
            call.setValue("SelectedFields", builder.getRetrievableProperties());
            unit = StringUtils.defaultIfBlank(builder.getBusinessUnitId(), dataExtension ? table.getAttribute("other:clientid") : null);
            call.setValue("businessunitidentifier", unit);
            context.execute(fetch, call, new Describable() {
                public void addField(DataRecord row) {
                    // a data extension row holds its fields as Properties of Name and Value; an empty Value is NULL
                    for (int i = 0; i < row.getCount("Properties_Property_Name"); i++) {
                        row.setValue(row.getValue("Properties_Property_Name", i), XmlUtils.defaultIfEmpty(row.getValue("Properties_Property_Value", i), null));
                    }
                    rows.add(row);
                }
            });
            local = builder.isUnsupported();
        }

        // The API sends no business-unit column: its rows are of the business unit the request read.
        for (PropertyDefinition property : catalog.getProperties()) {
            if (!StringUtils.isEmpty(unit) && StringUtils.toBoolean(property.getAttribute("other:isbusinessunitidentifier"), false)) {
                for (DataRecord row : rows) {
                    if (row.getValue(property.getName()) == null) {
                        row.setValue(property.getName(), unit);
                    }
                }
            }
        }
        for (PropertyDefinition property : catalog.getProperties()) {
            if (!StringUtils.isEmpty(property.getAttribute("other:mirror"))) {
                TableMirrorTransform transform = new TableMirrorTransform();
                context.setProperty("transform:tableName", table.getName());
                context.setProperty("query", request);
                transform.begin(context);
                for (DataRecord row : rows) {
                    transform.processRow(row);
                }
                break;
            }
        }

        CursorFactory factory = new ProviderConnection.Request(provider);
        List<Row> typed = new ArrayList<Row>();
        TypedRecordStream output = new TypedRecordStream(factory, null, fields);
        for (DataRecord row : rows) {
            Row values = new Row(row, catalog, factory, output);
            if (!local || request.getWhere() == null || request.getWhere().test(values)) {
                typed.add(values);
            }
        }
        if (!request.getOrderBy().isEmpty()) {
            List<Object[]> keys = new ArrayList<Object[]>();
            for (Row row : typed) {
                Object[] key = new Object[request.getOrderBy().size() + 1];
                for (int i = 0; i < key.length - 1; i++) {
                    key[i] = request.getOrderBy().get(i).getColumn().evaluate(row);
                }
                key[key.length - 1] = row;
                keys.add(key);
            }
            keys.sort(orderOf(request.getOrderBy()));
            typed.clear();
            for (Object[] key : keys) {
                typed.add((Row) key[key.length - 1]);
            }
        }
        int limit = limitOf(request.getLimit(), maxRows);

        List<DataRecord> results = new ArrayList<DataRecord>();
        for (Row row : typed.subList(0, Math.min(limit, typed.size()))) {
            DataRecord result = new DataRecord();
            // each item's value under its position: items may share a name, such as Title and 'Title'
            for (int i = 0; i < columns.size(); i++) {
                RequestColumn column = columns.get(i);
                Object value = column instanceof ColumnReference ? row.record.getValue(column.getName()) : column.evaluate(row);
                result.setValue(String.valueOf(i), value == null ? null : value.toString());
            }
            results.add(result);
        }

        TableReference source = new TableReference(table.getAttribute("BaseCatalogName"), table.getAttribute("BaseSchemaName"), table.getName(),
            request.getTable().getAlias());
        SPResultData shape = new SPResultData(table.getName(), fields, null, source);
        CursorColumnBinder binder = new CursorColumnBinder(factory, shape, results);
        binder.select(positions);
        Hashtable<String, PropertyCatalog> catalogs = new Hashtable<String, PropertyCatalog>();
        catalogs.put(table.getName(), catalog);
        binder.initialize(catalogs);
        TypedRecordStream stream = new TypedRecordStream(factory, new CursorOptions(binder), fields);
        List<Object[]> values = new ArrayList<Object[]>();
        while (stream.advance()) {
            Object[] row = new Object[fields.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = stream.getValue(i);
            }
            values.add(row);
        }
        return new SPResultData(table.getName(), fields, values, source);
    }

    /**
     * Schema=REST: fetches the rows of a REST table page after page through RestQueryBuilder (one
     * call for a single-record select) into rows keyed by column; true when a part of the WHERE
     * is left to be evaluated on them.
     */
    private boolean fetchRest(RetrieveRequest fetch, PropertyCatalog catalog, String table, List<DataRecord> rows) throws Exception {
        JSONObject definition = RestApiTables.definition(table);
        String base = provider.getApi().getKey().getValue("BaseUrl");
        int size = StringUtils.parseInt(provider.get("PageSize"), -1);
        if (size <= 0) {
            // PageSize -1, the default, leaves the page size to the driver
            size = 100;
        }
        for (int page = 1; ; page++) {
            RestQueryBuilder builder = new RestQueryBuilder();
            builder.setRequest(table, catalog, CommandType.SELECT);
            builder.setPage(page);
            builder.setPageSize(size);
            builder.initialize();
            builder.configure(fetch);
            HistoryRequest call = new HistoryRequest(provider.getApi());
            call.setUrl(base + builder.buildUrl());
            Object answer;
            try {
                answer = call.send(builder.getHttpMethod(), "post".equals(builder.getHttpMethod()) ? builder.getBody() : null);
            } catch (ApiException e) {
                // a single record that is not there is no row
                if (builder.isSingleSelect() && "404".equals(e.getCode())) {
                    return builder.isUnsupported();
                }
                throw e;
            }
            List<Object> items = HistoryRequest.select(answer, definition.optString(builder.isSingleSelect() ? "single" : "list"));
            for (Object item : items) {
                JSONObject row = (JSONObject) item;
                if (builder.isSingleSelect() && definition.has("parent")) {
                    row = new JSONObject(row.toMap()).put(definition.getString("parent"), answer);
                }
                for (Object pair : definition.has("pairs") ? row.getJSONArray(definition.getString("pairs")) : new JSONArray()) {
                    row.put(((JSONObject) pair).getString("key"), ((JSONObject) pair).get("value"));
                }
                DataRecord record = new DataRecord();
                for (PropertyDefinition property : catalog.getProperties()) {
                    Object value = lookup(row, StringUtils.defaultIfBlank(property.getAttribute("other:InternalName"), property.getName()));
                    record.setValue(property.getName(), value == null ? null : value.toString());
                }
                rows.add(record);
            }
            if (builder.isSingleSelect() || items.size() < size) {
                return builder.isUnsupported();
            }
        }
    }

    /**
     * The value a row holds under the whole name, else at the dotted path, without regard to case.
     */
    private static Object lookup(JSONObject row, String path) {
        Object value = HistoryRequest.get(row, path);
        if (value != null) {
            return value;
        }
        Object node = row;
        for (String part : path.split("\\.")) {
            node = node instanceof JSONObject ? HistoryRequest.get((JSONObject) node, part) : null;
        }
        return node;
    }

    /**
     * The rows a query gives at most: its LIMIT (-1 for none), capped by maxRows above 0.
     */
    static int limitOf(int limit, int maxRows) {
        limit = limit >= 0 ? limit : Integer.MAX_VALUE;
        return maxRows > 0 ? Math.min(limit, maxRows) : limit;
    }

    /**
     * NULL comes first in ascending order.
     */
    static Comparator<Object[]> orderOf(List<OrderByColumn> orderBy) {
        return (a, b) -> {
            for (int i = 0; i < orderBy.size(); i++) {
                int order = a[i] == null ? (b[i] == null ? 0 : -1) : b[i] == null ? 1 : SimpleFilter.compare(a[i], b[i]);
                if (order != 0) {
                    return orderBy.get(i).getDirection() == SortDirection.Desc ? -order : order;
                }
            }
            return 0;
        };
    }

    /**
     * A fetched row, its values typed by the table's columns; a value that does not read as its
     * type stays text, or is NULL where the output's IgnoreTypeErrors lists the type.
     */
    static final class Row implements RequestColumn.TypedRow {
        private final DataRecord record;
        private final PropertyCatalog catalog;
        private final CursorFactory factory;
        private final TypedRecordStream output;

        Row(DataRecord record, PropertyCatalog catalog, CursorFactory factory, TypedRecordStream output) {
            this.record = record;
            this.catalog = catalog;
            this.factory = factory;
            this.output = output;
        }

        public Object get(String column) throws ApiException {
            PropertyDefinition property = catalog.require(column);
            String text = record.getValue(property.getName());
            int type = property.getType();
            try {
                return text == null ? null : (type >= Types.DATE && type <= Types.TIMESTAMP ? SpecialFieldHandlers.create(factory, property)
                    : DefaultFieldHandlers.create(factory, property)).read(text);
            } catch (Exception e) {
                return output.isIgnoredType(type) ? null : text;
            }
        }
    }

    // --- INSERT, UPSERT, UPDATE and DELETE ---

    /**
     * Runs INSERT, UPSERT, UPDATE or DELETE once for each set of ? parameters (null for a statement
     * without them), as the rights allow; the rows of an INSERT's or UPSERT's sets go in one write.
     * A single statement's count is the rows the API reports written, a batch's the rows of each set.
     */
    public synchronized int[] update(String sql, List<List<Object>> parameterSets, UserPrivileges rights) throws Exception {
        results = null;
        int[] counts = new int[parameterSets.size()];
        WriteRequest rows = null;
        for (int i = 0; i < counts.length; i++) {
            WriteRequest request = SqlParser.parseWrite(sql, parameterSets.get(i));
            if (!rights.hasPrivilege(request.getPrivilege())) {
                throw ErrorFactory.create("500", "The connection is read-only: {0} statements are refused.", request.getKind());
            }
            if (request.getKind().equals("UPDATE") || request.getKind().equals("DELETE")) {
                counts[i] = write(request);
            } else if (rows == null) {
                rows = request;
                counts[i] = request.getRows().size();
            } else {
                rows.getRows().addAll(request.getRows());
                counts[i] = request.getRows().size();
            }
        }
        if (rows != null) {
            int written = write(rows);
            if (counts.length == 1) {
                counts[0] = written;
            }
        }
        return counts;
    }

    private int write(WriteRequest request) throws Exception {
        if (provider.isRest()) {
            return writeRest(request);
        }
        ProviderRequestContext context = provider.newContext(provider.listTables(null));
        context.setProperty("query", request);
        writing = request;
        try {
            return new RowWriter().write(context, request);
        } finally {
            writing = null;
        }
    }

    /**
     * Schema=REST: sends each row of an INSERT, or an UPDATE's values or a DELETE for the record its
     * WHERE names, through RestQueryBuilder, the values in the JSON body at their columns' paths;
     * returns the calls made.
     */
    private int writeRest(WriteRequest request) throws Exception {
        if (request.getKind().equals("UPSERT")) {
            throw ErrorFactory.create("500", "UPSERT is not supported on the REST tables.");
        }
        ProviderRequestContext context = provider.newContext(provider.listTables(null));
        UserSession table = FilterBuilder.findTable(context, request.getTable().getName(), true);
        PropertyCatalog catalog = FilterBuilder.buildCache(context, table.getName());
        CommandType command = CommandType.valueOf(request.getKind());
        for (Object[] row : command == CommandType.DELETE ? List.<Object[]>of(new Object[0]) : request.getRows()) {
            RestQueryBuilder builder = new RestQueryBuilder();
            builder.setRequest(table.getName(), catalog, command);
            builder.initialize();
            for (int i = 0; i < row.length; i++) {
                PropertyDefinition column = catalog.require(request.getColumns().get(i).getName());
                builder.addCommand(new ColumnCommand(column.getName(), row[i] == null ? null : row[i].toString(), ComparisonOperator.EQUAL, column));
            }
            if (request.getWhere() != null && !builder.addWhere(request.getWhere(), new ArrayList<ColumnCommand>(), false)) {
                throw ErrorFactory.create("500", "{0} on {1}: the WHERE must name the record by its key, key = value.", command, table.getName());
            }
            String url = provider.getApi().getKey().getValue("BaseUrl") + builder.buildUrl();
            JsonBuilder body = new JsonBuilder();
            for (ColumnCommand value : builder.columnCommands.values()) {
                body.set(value.getPath(), value.getValue(), FilterBuilder.jsonType(value.getDefinition().getSqlType(), JsonType.STRING));
            }
            HistoryRequest call = new HistoryRequest(provider.getApi());
            call.setUrl(url);
            call.send(command == CommandType.DELETE ? "delete" : builder.getHttpMethod(), command == CommandType.DELETE ? null : body.toString());
        }
        return command == CommandType.DELETE ? 1 : request.getRows().size();
    }

    /**
     * The outcome of each row the last call of update sent, over all its writes.
     */
    public SPResultData getResults() {
        return results;
    }

    void setResults(SPResultData results) {
        if (this.results == null) {
            this.results = results;
        } else {
            this.results.getRows().addAll(results.getRows());
        }
    }
}
