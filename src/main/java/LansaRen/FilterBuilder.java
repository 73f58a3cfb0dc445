package LansaRen;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Reads connection strings and the metadata requests the handlers answer, and finds the tables a
 * request names. The members that turn SQL into API calls come with the statement support.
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

    private static ApiException notSupportedYet() {
        return ErrorFactory.create("500", "SQL statements are not supported yet.");
    }

    public static UserSession createSession(RequestContext context, String query, boolean required) throws ApiException {
        throw notSupportedYet();
    }

    public static PropertyCatalog createObjectDefinition(RequestContext context, String query) throws ApiException {
        throw notSupportedYet();
    }

    public static void addResults(PropertyDefinition[] columns, QueryEngine engine, Vector<DataRecord> rows) throws ApiException {
        throw notSupportedYet();
    }

    public static void resolveColumn(ColumnExpression expression, ValueHolder value) throws ApiException {
        throw notSupportedYet();
    }

    public static boolean resolveFilter(SimpleFilter filter, ValueHolder left, ValueHolder right, PropertyCatalog metadata,
                                        ComparisonOperator operator, String clause) throws ApiException {
        throw notSupportedYet();
    }
}
