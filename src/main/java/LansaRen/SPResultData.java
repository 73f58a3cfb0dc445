package LansaRen;

import java.util.List;

/**
 * The rows of a result computed in the driver (metadata or a procedure), with their columns.
 */
public class SPResultData implements CursorSource {
    private final String tableName;
    private final PropertyDefinition[] columns;
    private final List<Object[]> rows;

    public SPResultData(String tableName, PropertyDefinition[] columns, List<Object[]> rows) {
        this.tableName = tableName;
        this.columns = columns;
        this.rows = rows;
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
