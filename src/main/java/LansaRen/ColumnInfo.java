package LansaRen;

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
}
