package LansaRen;

/**
 * DROP objectType name [(columns)], where the object type is VIEW or LOCAL VIEW.
 */
public class DropStatement {
    private final String objectType;
    private final TableReference table;
    private final ColumnCollection<String> columns;

    public DropStatement(String objectType, TableReference table, ColumnCollection<String> columns) {
        this.objectType = objectType;
        this.table = table;
        this.columns = columns;
    }

    public String getObjectType() {
        return objectType;
    }

    public TableReference getTable() {
        return table;
    }

    public ColumnCollection<String> getColumns() {
        return columns;
    }
}
