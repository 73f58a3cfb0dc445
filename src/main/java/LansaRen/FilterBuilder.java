package LansaRen;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Reads connection strings and the metadata requests the handlers answer, and finds the tables a
 * request names, and gives what SQL statements turn into API calls: a table's columns, the column
 * and values of a condition, columns that mirror others.
 */
public class FilterBuilder {
    /**
     * Whether a value is one value or a list of them.
     */
    public enum ValueKind {
        SINGLE, LIST
    }

    /**
     * Reads "Name=Value;Name2=Value2". A value may be quoted with ' or ", so that it can hold ";";
     * a quote is doubled to stand for itself.
     */
    public static Hashtable<String, String> parseConnectionString(String settings) {
        Hashtable<String, String> result = new Hashtable<String, String>();
        int i = 0;
        int n = settings.length();
        while (i < n) {
            int eq = settings.indexOf('=', i);
            int semi = settings.indexOf(';', i);
            if (eq < 0 || (semi >= 0 && semi < eq)) {
                // A part without "=" names no setting.
                i = semi < 0 ? n : semi + 1;
                continue;
            }
            String name = settings.substring(i, eq).trim();
            StringBuilder value = new StringBuilder();
            i = eq + 1;
            while (i < n && settings.charAt(i) == ' ') {
                i++;
            }
            if (i < n && (settings.charAt(i) == '"' || settings.charAt(i) == '\'')) {
                char quote = settings.charAt(i++);
                while (i < n && !(settings.charAt(i) == quote && (i + 1 >= n || settings.charAt(i + 1) != quote))) {
                    value.append(settings.charAt(i));
                    i += settings.charAt(i) == quote ? 2 : 1;
                }
                i++;
                semi = settings.indexOf(';', Math.min(i, n));
            } else {
                semi = settings.indexOf(';', i);
                value.append(settings, i, semi < 0 ? n : semi);
            }
            i = semi < 0 ? n : semi + 1;
            if (!name.isEmpty()) {
                result.put(name, value.toString());
            }
        }
        return result;
    }

    /**
     * Whether the request lists tables of the SOAP schema: the Schema setting is not REST, and the
     * table types asked for (none means all) include TABLE.
     */
    public static boolean canHandle(RequestContext context) {
        return isSoapSchema(context) && asksForType(context, "TABLE");
    }

    /**
     * As canHandle, for the views the schema lists.
     */
    public static boolean isSchemaRequested(RequestContext context) {
        return isSoapSchema(context) && asksForType(context, "VIEW");
    }

    private static boolean isSoapSchema(RequestContext context) {
        return !"REST".equalsIgnoreCase(context.getProperties().get("Schema"));
    }

    private static boolean asksForType(RequestContext context, String type) {
        String types = context.getFilters().getValue("TableType");
        if (StringUtils.isBlank(types)) {
            return true;
        }
        for (String t : XmlUtils.splitList(types, true, ",")) {
            if (t.equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The table of that name (without regard to case) among the rows the engine attached to the
     * request as "tables"; when required, a name that is not there is an error.
     */
    @SuppressWarnings("unchecked")
    public static UserSession findTable(RequestContext context, String name, boolean required) throws ApiException {
        for (DataRecord table : (List<DataRecord>) context.getProperty("tables")) {
            if (StringUtils.equalsIgnoreCase(table.getValue("TableName"), name)) {
                return new UserSession(table.getValue("BaseCatalogName"), table.getValue("BaseSchemaName"), table.getValue("TableName"),
                    table.getValue("TableType"), null, table, false, context.getProperties().get("DataExtensionObjectPrefix"));
            }
        }
        if (required) {
            throw ErrorFactory.create("500", "Table '{0}' does not exist.", name);
        }
        return null;
    }

    /**
     * The table a write statement's text names.
     */
    public static UserSession findStatementTable(RequestContext context, String query, boolean required) throws ApiException {
        return findTable(context, SqlParser.tableOf(query), required);
    }

    /**
     * The columns of the table a write statement's text names.
     */
    public static PropertyCatalog createObjectDefinition(RequestContext context, String query) throws ApiException {
        return buildCache(context, findStatementTable(context, query, true).getName());
    }

    /**
     * Hands the engine the outcome of each row a write sent, as rows of the given columns: the
     * statement's generated keys.
     */
    public static void addResults(PropertyDefinition[] columns, QueryEngine engine, Vector<DataRecord> rows) throws ApiException {
        List<Object[]> values = new ArrayList<Object[]>();
        for (DataRecord row : rows) {
            Object[] value = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                value[i] = row.getValue(columns[i].getName());
            }
            values.add(value);
        }
        ((SqlQueryEngine) engine).setResults(new SPResultData("Results", columns, values));
    }

    /**
     * The value a column of a write is set to; NULL is none.
     */
    public static void resolveColumn(ColumnExpression expression, ValueHolder value) throws ApiException {
        ((PropertyValue) value).setValue(expression instanceof NullColumn || expression.getValue() == null ? null : expression.getValue().toString());
    }

    /**
     * Resolves a condition the API can filter on: a column of the table (left: its definition, and
     * its internal name as value) compared with a value, a list of values (IN) or NULL (right).
     * False when the condition has another form, such as a function or two columns.
     */
    public static boolean resolveFilter(SimpleFilter filter, ValueHolder left, ValueHolder right, PropertyCatalog metadata,
                                        ComparisonOperator operator, String clause) throws ApiException {
        if (!(filter.getLeft() instanceof ColumnReference) || filter.getLeft() instanceof NullColumn) {
            return false;
        }
        PropertyDefinition column = metadata.getProperty(((ColumnReference) filter.getLeft()).getName());
        if (column == null) {
            return false;
        }
        List<String> values = new ArrayList<String>();
        for (RequestColumn value : filter.getValues() != null ? filter.getValues() : List.of((RequestColumn) filter.getRight())) {
            if (value instanceof NullColumn) {
                values.add(null);
            } else if (value instanceof ConstantColumn && ((ConstantColumn) value).getParameters() == null) {
                values.add((String) ((ConstantColumn) value).getValue());
            } else {
                return false;
            }
        }
        PropertyValue columnValue = (PropertyValue) left;
        columnValue.setDefinition(column);
        columnValue.setValue(StringUtils.defaultIfBlank(column.getAttribute("other:InternalName"), column.getName()));
        PropertyValue value = (PropertyValue) right;
        value.setDefinition(column);
        if (operator == ComparisonOperator.IN) {
            value.setValues(values.toArray(new String[0]));
        } else {
            value.setValue(values.get(0));
        }
        return true;
    }

    /**
     * The columns of a table, as the context's connection describes them.
     */
    @SuppressWarnings("unchecked")
    public static PropertyCatalog buildCache(RequestContext context, String tableName) throws ApiException {
        PropertyCatalog catalog = new PropertyCatalog(tableName);
        ProviderConnection provider = (ProviderConnection) context.getProperty("provider");
        for (DataRecord row : provider.describe(tableName, (List<DataRecord>) context.getProperty("tables"))) {
            PropertyDefinition column = new PropertyDefinition(row.getValue("ColumnName"), row.getValue("ColumnName"));
            for (String name : row.names()) {
                column.setAttribute(name, row.getValue(name));
            }
            column.setAttribute("datatype", row.getValue("DataTypeName"));
            catalog.add(column);
        }
        return catalog;
    }

    /**
     * Maps each of a row's columns whose definition carries the attribute (the name of the column
     * it mirrors) to the position of that column in the row, when the row has it. The select list
     * names the columns the statement reads; a mirrored column it does not read is left alone.
     */
    public static void mirror(List<String> columns, PropertyCatalog cache, ColumnCollection<RequestColumn> selectList, Hashtable map, String attribute) {
        for (int i = 0; i < columns.size(); i++) {
            PropertyDefinition column = cache.getProperty(columns.get(i));
            String source = column == null ? null : column.getAttribute(attribute);
            int from = source == null ? -1 : columns.indexOf(source.toLowerCase());
            boolean read = false;
            for (RequestColumn selected : selectList) {
                read |= selected.getName().equalsIgnoreCase(columns.get(i));
            }
            if (from >= 0 && read) {
                map.put(i, from);
            }
        }
    }

    /**
     * Sets each mapped column's value to that of the column it mirrors.
     */
    public static void applyMirror(List<String> columns, Vector<String> values, Hashtable map) {
        for (Object target : map.keySet()) {
            values.set((Integer) target, values.get((Integer) map.get(target)));
        }
    }

    // --- Schema=REST ---

    /**
     * The path of a REST call from its pieces: a {name} piece is the value of the filter of that
     * name, which the path then takes from the filters; a missing one is an error that names the
     * table's columns of that filter, and those whose key picks the single record's call.
     */
    public static String formatEndpoint(List<QueryParameter> filters, String[] pieces, PropertyCatalog schema) throws ApiException {
        StringBuilder path = new StringBuilder();
        for (String piece : pieces) {
            if (!piece.startsWith("{")) {
                path.append(piece);
                continue;
            }
            String name = piece.substring(1, piece.length() - 1);
            QueryParameter filter = null;
            for (QueryParameter f : filters) {
                filter = filter == null && name.equalsIgnoreCase(f.name) ? f : filter;
            }
            if (filter == null) {
                List<String> columns = new ArrayList<String>();
                for (PropertyDefinition p : schema.getProperties()) {
                    if (name.equalsIgnoreCase(p.getAttribute("other:filterName"))) {
                        columns.add(p.getName());
                    }
                }
                for (PropertyDefinition p : schema.getProperties()) {
                    if (StringUtils.toBoolean(p.getAttribute("other:selectsingle"), false) && !columns.contains(p.getName())) {
                        columns.add(p.getName());
                    }
                }
                throw ErrorFactory.create("500", "A condition {0} = value is required.", String.join(" = value or ", columns));
            }
            filters.remove(filter);
            path.append(URLEncoder.encode(filter.value, StandardCharsets.UTF_8));
        }
        return path.toString();
    }

    /**
     * "?name=value&..." with names and values encoded; empty without parameters.
     */
    public static String formatQueryString(List<QueryParameter> parameters) {
        StringBuilder query = new StringBuilder();
        for (QueryParameter p : parameters) {
            query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(p.name, StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(StringUtils.defaultIfBlank(p.value, ""), StandardCharsets.UTF_8));
        }
        return query.toString();
    }

    public static String operatorName(CompoundFilter filter) {
        return filter.getOperator() == LogicalOperator.And ? "AND" : "OR";
    }

    public static String commandName(CommandType command) {
        return command.name();
    }

    /**
     * Numbers and booleans are written as such in a JSON body; other types as the default says.
     */
    public static JsonType jsonType(int sqlType, JsonType otherwise) {
        switch (sqlType) {
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: case Types.DECIMAL: case Types.DOUBLE:
                return JsonType.NUMBER;
            case Types.BOOLEAN:
                return JsonType.BOOLEAN;
            default:
                return otherwise;
        }
    }

    public static PropertyValue resolveConstant(ColumnExpression expression, PropertyValue value) {
        value.setValue(StringUtils.asString(expression.getValue()));
        return value;
    }

    /**
     * The column's definition, and the given attribute of it (its name when it has none) as value.
     */
    public static PropertyValue resolveColumn(ColumnReference column, PropertyValue value, PropertyCatalog schema, String attribute) throws ApiException {
        PropertyDefinition definition = schema.require(column.getName());
        value.setDefinition(definition);
        value.setValue(StringUtils.defaultIfBlank(definition.getAttribute(attribute), definition.getName()));
        return value;
    }

    /**
     * A REST table as the connection lists it; when required, a name that is none is an error.
     */
    public static UserSession getTableDefinition(ProviderConnection connection, String name, boolean required) throws ApiException {
        for (DataRecord table : RestApiTables.listTables(connection.getApi().getClientName(), connection.getApi().getClientId())) {
            if (StringUtils.equalsIgnoreCase(table.getValue("TableName"), name)) {
                return new UserSession(table.getValue("BaseCatalogName"), table.getValue("BaseSchemaName"), table.getValue("TableName"),
                    table.getValue("TableType"), table.getValue("Description"), table, false, null);
            }
        }
        if (required) {
            throw ErrorFactory.create("500", "Table '{0}' does not exist.", name);
        }
        return null;
    }
}
