package LansaRen;

import java.util.List;

/**
 * The rows of a result computed in the driver (metadata or a procedure), with their columns.
 */
public class SPResultData implements CursorSource, StatementSource {
    private final String tableName;
    private final PropertyDefinition[] columns;
    private final List<Object[]> rows;
    private final TableReference table;

    public SPResultData(String tableName, PropertyDefinition[] columns, List<Object[]> rows) {
        this(tableName, columns, rows, null);
    }

    /**
     * The rows of a query on the table.
     */
    public SPResultData(String tableName, PropertyDefinition[] columns, List<Object[]> rows, TableReference table) {
        this.tableName = tableName;
        this.columns = columns;
        this.rows = rows;
        this.table = table;
    }

    public TableReference getTable() {
        return table;
    }

    public CursorSource getCursor() {
        return this;
    }

    /**
     * A query on a table is a SELECT; the driver's own results are of no statement.
     */
    public StatementKind getKind() {
        return table == null ? StatementKind.OTHERS : StatementKind.SELECT;
    }

    public String getTableName() {
        return tableName;
    }

    public PropertyDefinition[] getColumns() {
        return columns;
    }

    public List<Object[]> getRows() {
        return rows;
    }
}
