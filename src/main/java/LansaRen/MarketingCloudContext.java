package LansaRen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Marketing Cloud connection as a data context: its catalog is the account's client name and
 * its schema the client id; tables and views come from the provider's listing, their columns from
 * FieldDescriber (on Schema=REST, the REST tables' definitions); queries run through NestedQueryRunner.
 */
class MarketingCloudContext implements ContextSettings {
    private final ProviderConnection provider;
    private List<DataRecord> tables;

    MarketingCloudContext(ProviderConnection provider) {
        this.provider = provider;
    }

    public CatalogEntry[] getCatalogs() {
        return new CatalogEntry[]{new CatalogEntry(provider.getApi().getClientName(), null)};
    }

    public SchemaEntry[] getSchemas(String catalog) {
        SoapConnection api = provider.getApi();
        return catalog == null || catalog.equals(api.getClientName()) ? new SchemaEntry[]{new SchemaEntry(api.getClientName(), api.getClientId(), null)}
            : new SchemaEntry[0];
    }

    public UserSession[] getTableDescriptors(String catalog, String schema, String table, String[] types) throws Exception {
        List<DataRecord> listed = provider.listTables(types == null ? null : String.join(",", types));
        if (types == null) {
            tables = listed;
        }
        return find(listed, catalog, schema, table).toArray();
    }

    /**
     * The tables of the listing whose catalog, schema and name match; a table listed twice is found twice.
     */
    private static TableList find(List<DataRecord> listed, String catalog, String schema, String table) {
        TableList list = new TableList();
        for (DataRecord t : listed) {
            if ((catalog == null || catalog.equals(t.getValue("BaseCatalogName"))) && (schema == null || schema.equalsIgnoreCase(t.getValue("BaseSchemaName")))
                && (table == null || table.equalsIgnoreCase(t.getValue("TableName")))) {
                list.add(new UserSession(t.getValue("BaseCatalogName"), t.getValue("BaseSchemaName"), t.getValue("TableName"), t.getValue("TableType"),
                    t.getValue("Description"), t, false, null));
            }
        }
        return list;
    }

    /**
     * The columns of the tables that match, each table described once; the tables are those of the
     * last listing of all types (getColumns lists them first), else listed here.
     */
    public PropertyDefinition[] getTableColumns(String catalog, String schema, String table, String tableType) throws Exception {
        List<DataRecord> all = tables != null ? tables : provider.listTables(null);
        List<PropertyDefinition> columns = new ArrayList<PropertyDefinition>();
        Set<String> described = new HashSet<String>();
        for (UserSession t : find(all, catalog, schema, table)) {
            if (!described.add(t.getCatalog() + "." + t.getSchema() + "." + t.getName())) {
                continue;
            }
            for (DataRecord c : provider.describe(t.getName(), all)) {
                PropertyDefinition column = new PropertyDefinition(c.getValue("ColumnName"), c.getValue("ColumnName"));
                for (String attribute : new String[]{"DataTypeName", "ColumnSize", "NumericPrecision", "NumericScale", "IsNullable", "Description"}) {
                    column.setAttribute(attribute, c.getValue(attribute));
                }
                column.setAttribute("datatype", c.getValue("DataTypeName"));
                column.setAttribute("BaseCatalogName", t.getCatalog());
                column.setAttribute("BaseSchemaName", t.getSchema());
                column.setAttribute("BaseTableName", t.getName());
                columns.add(column);
            }
        }
        return columns.toArray(new PropertyDefinition[0]);
    }

    public QueryResult executeStatement(StatementContext context, QueryOptions options, int maxRecords) throws Exception {
        ParsedStatement statement = context.getCommand().getStatement();
        if (statement.getSelect() == null) {
            throw ErrorFactory.create("500", "Only local views are created, altered and dropped: CREATE LOCAL VIEW, with UserDefinedViews naming their file.");
        }
        NestedQueryRunner runner = new NestedQueryRunner();
        runner.setSession(provider);
        runner.setStatement(statement);
        runner.prepare();
        return runner.execute(options);
    }
}
