package LansaRen;

/**
 * What a data context serves a connection: its catalogs, the schemas of a catalog, its tables and
 * views, their columns, and the statements it runs. A null catalog, schema or table matches any.
 */
public interface ContextSettings {
    CatalogEntry[] getCatalogs() throws Exception;

    /**
     * The schemas of the catalog.
     */
    SchemaEntry[] getSchemas(String catalog) throws Exception;

    /**
     * The tables and views of the types asked for (null for all).
     */
    UserSession[] getTableDescriptors(String catalog, String schema, String table, String[] types) throws Exception;

    /**
     * The columns of the tables and views, each with its BaseCatalogName, BaseSchemaName and
     * BaseTableName attributes.
     */
    PropertyDefinition[] getTableColumns(String catalog, String schema, String table, String tableType) throws Exception;

    QueryResult executeStatement(StatementContext context, QueryOptions options, int maxRecords) throws Exception;
}
