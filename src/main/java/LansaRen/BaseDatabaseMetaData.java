/*
 * Answers JDBC metadata questions for a BaseConnection, which reaches these methods through a
 * proxy that matches on name and parameter types. Each public answer collects rows as Object
 * arrays in the order of a header array. The result helper then turns that header into typed
 * PropertyDefinitions and asks the connection for a result set. Tables, columns, catalogs and
 * schemas come from the provider's data context, while procedures come from the fixed
 * StoredProcedures list and the API's client name and id. A name pattern reaches the data context
 * only when it has no wildcards, and every pattern is matched again locally.
 */
package LansaRen;

import java.sql.*;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The connection's metadata, as the connection's data context gives it: the Marketing Cloud's
 * (tables and views from TableMetadataReader and SchemaTableWriter, columns from FieldDescriber,
 * catalog and schema those of the API connection), with the user-defined views when it has them. BaseConnection answers DatabaseMetaData through the methods of this class
 * that have the interface's names and parameters; the others are not supported.
 */
public class BaseDatabaseMetaData {
    /**
     * The ten getTables columns, all text. getTables fills each row in this order, and the last
     * five are always null.
     */
    private static final String[] TABLE_COLUMNS = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS",
        "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION"};
    /**
     * Twenty-four getColumns columns, where a suffix after the colon gives the type. Each row
     * built in getColumns must keep this order and count.
     */
    private static final String[] COLUMN_COLUMNS = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE:int",
        "TYPE_NAME", "COLUMN_SIZE:int", "BUFFER_LENGTH:int", "DECIMAL_DIGITS:int", "NUM_PREC_RADIX:int", "NULLABLE:int",
        "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE:int", "SQL_DATETIME_SUB:int", "CHAR_OCTET_LENGTH:int", "ORDINAL_POSITION:int",
        "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE:short", "IS_AUTOINCREMENT",
        "IS_GENERATEDCOLUMN"};
    /**
     * Every answer reads through this connection, its provider and the provider's data context.
     */
    private final BaseConnection connection;

    public BaseDatabaseMetaData(BaseConnection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getURL() {
        return connection.getUrl();
    }

    /**
     * Both version methods go through getDriver, so they need setDriver to have been called on the
     * connection.
     */
    public int getDriverMajorVersion() {
        return connection.getDriver().getMajorVersion();
    }

    public int getDriverMinorVersion() {
        return connection.getDriver().getMinorVersion();
    }

    /**
     * A result of the given columns ("NAME" is text, "NAME:int" an integer, "NAME:short" a short).
     */
    private ResultSet result(String table, String[] columns, List<Object[]> rows) throws SQLException {
        PropertyDefinition[] definitions = new PropertyDefinition[columns.length];
        for (int i = 0; i < columns.length; i++) {
            // Appending ":string" gives every entry a type part. "TABLE_CAT" splits into TABLE_CAT
            // and string, while "DATA_TYPE:int" becomes "DATA_TYPE:int:string" and yields int; the
            // extra part is ignored.
            String[] parts = (columns[i] + ":string").split(":");
            // Name and label are the same text, so BaseSPResultSet.findColumn finds each column by
            // its JDBC name in any letter case.
            definitions[i] = new PropertyDefinition(parts[0], parts[0]);
            definitions[i].setAttribute("datatype", parts[1]);
        }
        // The table name, for example sys_tables, travels in the SPResultData together with the
        // columns and rows.
        return connection.createSPResultSet(new SPResultData(table, definitions, rows));
    }

    /**
     * A JDBC search pattern ("%" any text, "_" any character, "\\" escaping either) matched without
     * regard to case; a null pattern matches everything.
     */
    private static boolean matches(String pattern, String value) {
        if (pattern == null) {
            // A null pattern matches every value, including null.
            return true;
        }
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            // A backslash quotes the character after it; a backslash at the end has no following
            // character and is quoted as itself. Tracing "a\_b%" gives quoted a, quoted _, quoted
            // b, then ".*", which matches "A_bc" but not "axbc".
            if (c == '\\' && i + 1 < pattern.length()) {
                regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            } else if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        // Every character is either quoted or a wildcard, so characters such as . or ( in a name
        // are taken literally. DOTALL lets % span line breaks, and a null value fails any non-null
        // pattern.
        return value != null && Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
    }

    /**
     * The metadata rows of the tables and views of the types asked for (null for all) whose catalog
     * (null for any), schema and name match.
     */
    private List<UserSession> listTables(String catalog, String schemaPattern, String namePattern, String[] types) throws SQLException {
        connection.checkOpen();
        try {
            // The data context receives only exact names, or null where a pattern has wildcards.
            // The catalog and types pass through unchanged, and the catalog is not matched again
            // here. The copy into an ArrayList is needed because List.of gives an unmodifiable
            // list, on which removeIf and sort would throw.
            List<UserSession> rows = new ArrayList<UserSession>(List.of(connection.getProvider().getDataContext()
                .getTableDescriptors(catalog, plain(schemaPattern), plain(namePattern), types)));
            // The local match applies the wildcards and the case-insensitive comparison that the
            // data context was not asked to apply.
            rows.removeIf(t -> !matches(schemaPattern, t.getSchema()) || !matches(namePattern, t.getName()));
            // Rows are sorted by type, then name, so a TABLE row comes before a VIEW row, in the
            // same order as getTableTypes.
            rows.sort(Comparator.comparing(UserSession::getType).thenComparing(UserSession::getName));
            return rows;
        } catch (Exception e) {
            // Any failure, including an SQLException, is wrapped again with the formatted text and
            // kept as the cause.
            throw new SQLException(ExceptionFormatter.format(e), e);
        }
    }

    /**
     * The name a pattern without wildcards stands for; null for a pattern with them.
     */
    private static String plain(String pattern) {
        // Any %, _ or backslash makes the pattern count as a wildcard. "Subscribers" passes
        // unchanged, while "Sub%" and "My_Table" give null. A name with an underscore is therefore
        // fetched unfiltered and matched locally, where _ stands for any character.
        return pattern == null || pattern.matches(".*[%_\\\\].*") ? null : pattern;
    }

    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (UserSession t : listTables(catalog, schemaPattern, tableNamePattern, types)) {
            // Catalog, schema, name, type and description come first, then five nulls for the type
            // and self-reference columns.
            rows.add(new Object[]{t.getCatalog(), t.getSchema(), t.getName(), t.getType(), t.getDescription(), null, null, null, null, null});
        }
        return result("sys_tables", TABLE_COLUMNS, rows);
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        List<Object[]> rows = new ArrayList<Object[]>();
        Set<String> described = new HashSet<String>();
        // A null types argument asks for tables and views alike.
        for (UserSession t : listTables(catalog, schemaPattern, tableNamePattern, null)) {
            // A name listed twice produces the same key, and only its first row is described;
            // after the sort, that is the row whose type sorts first. A null part appears as
            // "null" in the key.
            if (!described.add(t.getCatalog() + "." + t.getSchema() + "." + t.getName())) {
                continue;
            }
            PropertyDefinition[] columns;
            try {
                // Columns are fetched one table at a time, and the table's type is passed along.
                columns = connection.getProvider().getDataContext().getTableColumns(t.getCatalog(), t.getSchema(), t.getName(), t.getType());
            } catch (Exception e) {
                throw new SQLException(ExceptionFormatter.format(e), e);
            }
            int ordinal = 0;
            for (PropertyDefinition c : columns) {
                // Counted before the name filter, so ORDINAL_POSITION is the column's place in the
                // whole table. A pattern that matches only the third column still reports 3.
                ordinal++;
                if (!matches(columnNamePattern, c.getName())) {
                    continue;
                }
                boolean nullable = c.isNullable();
                // The first three values come from the column's own Base attributes, not from the
                // table row t. BUFFER_LENGTH is always null and NUM_PREC_RADIX always 10.
                rows.add(new Object[]{c.getAttribute("BaseCatalogName"), c.getAttribute("BaseSchemaName"), c.getAttribute("BaseTableName"),
                    c.getName(), c.getSqlType(), c.getAttribute("DataTypeName"), c.getSize(), null,
                    c.getScale(), 10, nullable ? DatabaseMetaData.columnNullable : DatabaseMetaData.columnNoNulls, c.getAttribute("Description"),
                    null, null, null, null, ordinal, nullable ? "YES" : "NO", null, null, null, null, "NO", "NO"});
            }
        }
        return result("sys_tablecolumns", COLUMN_COLUMNS, rows);
    }

    public ResultSet getCatalogs() throws SQLException {
        List<Object[]> rows = new ArrayList<Object[]>();
        try {
            for (CatalogEntry c : connection.getProvider().getDataContext().getCatalogs()) {
                // One row per catalog, holding only its name.
                rows.add(new Object[]{c.getName()});
            }
        } catch (Exception e) {
            throw new SQLException(ExceptionFormatter.format(e), e);
        }
        return result("sys_catalogs", new String[]{"TABLE_CAT"}, rows);
    }

    public ResultSet getSchemas() throws SQLException {
        // Both arguments are null: the null pattern matches every schema, and the data context
        // receives null as the catalog.
        return getSchemas(null, null);
    }

    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        List<Object[]> rows = new ArrayList<Object[]>();
        try {
            for (SchemaEntry s : connection.getProvider().getDataContext().getSchemas(catalog)) {
                if (matches(schemaPattern, s.getSchemaName())) {
                    // Schema comes before catalog, matching the TABLE_SCHEM, TABLE_CATALOG header
                    // below.
                    rows.add(new Object[]{s.getSchemaName(), s.getCatalogName()});
                }
            }
        } catch (Exception e) {
            throw new SQLException(ExceptionFormatter.format(e), e);
        }
        return result("sys_schemas", new String[]{"TABLE_SCHEM", "TABLE_CATALOG"}, rows);
    }

    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        // Procedures do not come from the data context, and this method does not call checkOpen.
        SoapConnection api = connection.getProvider().getApi();
        List<Object[]> rows = new ArrayList<Object[]>();
        for (StoredProcedures.Procedure p : StoredProcedures.ALL) {
            // A given catalog must equal the client name exactly, including case. The schema
            // pattern is matched against the client id and the name pattern against each
            // procedure's name.
            if ((catalog == null || catalog.equals(api.getClientName())) && matches(schemaPattern, api.getClientId()) && matches(procedureNamePattern, p.name)) {
                // The procedure type is cast to short to agree with the PROCEDURE_TYPE:short
                // column.
                rows.add(new Object[]{api.getClientName(), api.getClientId(), p.name, null, null, null, p.description,
                    (short) DatabaseMetaData.procedureReturnsResult, p.name});
            }
        }
        return result("sys_procedures", new String[]{"PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "RESERVED1", "RESERVED2",
            "RESERVED3", "REMARKS", "PROCEDURE_TYPE:short", "SPECIFIC_NAME"}, rows);
    }

    public ResultSet getTableTypes() throws SQLException {
        List<Object[]> rows = new ArrayList<Object[]>();
        // A fixed answer, in the same order as listTables sorts; no other types are listed.
        rows.add(new Object[]{"TABLE"});
        rows.add(new Object[]{"VIEW"});
        return result("sys_tabletypes", new String[]{"TABLE_TYPE"}, rows);
    }
}
