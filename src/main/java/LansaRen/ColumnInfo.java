package LansaRen;

import java.util.Hashtable;

/**
 * A column as a cursor reads it: the name it is found under, its alias, and its table.
 */
public class ColumnInfo {
    public String name;
    public String alias;
    private final TableReference table;

    public ColumnInfo(String name, String alias, TableReference table) {
        this.name = name;
        this.alias = alias;
        this.table = table;
    }

    public TableReference getTable() {
        return table;
    }

    // --- Schema=REST: a column a metadata request found ---
    private String dataType;
    private boolean key;
    private String description;
    private Hashtable properties = new Hashtable();
    private String schema;
    private String catalog;

    public ColumnInfo(String name) {
        this(name, null, null);
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setKey(boolean key) {
        this.key = key;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProperties(Hashtable properties) {
        this.properties = properties;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    /**
     * The column as a metadata row: ColumnName, DataTypeName, IsKey, Description, its properties,
     * and the schema and catalog it is listed in.
     */
    public DataRecord toRecord() {
        DataRecord row = new DataRecord();
        row.setValue("ColumnName", name);
        row.setValue("DataTypeName", dataType);
        row.setValue("IsKey", String.valueOf(key));
        row.setValue("Description", description);
        for (Object property : properties.keySet()) {
            row.setValue((String) property, (String) properties.get(property));
        }
        row.setValue("BaseSchemaName", schema);
        row.setValue("BaseCatalogName", catalog);
        return row;
    }
}
