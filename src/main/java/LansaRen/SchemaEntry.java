package LansaRen;

/**
 * A schema a connection lists, with its catalog and remarks.
 */
public class SchemaEntry {
    private final String catalogName;
    private final String schemaName;
    private final String remarks;

    public SchemaEntry(String catalogName, String schemaName, String remarks) {
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.remarks = remarks;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getRemarks() {
        return remarks;
    }
}
