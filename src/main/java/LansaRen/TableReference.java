package LansaRen;

/**
 * A table a statement names: catalog, schema, name and alias, each null when not given.
 */
public class TableReference {
    private final String catalog;
    private final String schema;
    private final String name;
    private final String alias;

    public TableReference(String catalog, String schema, String name, String alias) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.alias = alias;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }
}
