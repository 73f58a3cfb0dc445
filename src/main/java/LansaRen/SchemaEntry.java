package LansaRen;

/**
 * A schema a connection lists, with its catalog; JDBC lists no remarks of a schema, so the remarks
 * given are not kept.
 */
public class SchemaEntry {
    private final String catalogName;
    private final String schemaName;

    public SchemaEntry(String catalogName, String schemaName, String remarks) {
        this.catalogName = catalogName;
        this.schemaName = schemaName;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public String getSchemaName() {
        return schemaName;
    }
}
