/*
 * Pairs a parsed request column with its sort direction; the column name is read from the column
 * on each call, not stored here.
 */
package LansaRen;

/**
 * A column of ORDER BY and its direction.
 */
public class OrderByColumn {
    private final RequestColumn column;
    private final SortDirection direction;

    public OrderByColumn(RequestColumn column, SortDirection direction) {
        this.column = column;
        this.direction = direction;
    }

    public RequestColumn getColumn() {
        return column;
    }

    public String getColumnName() {
        return column.getName();
    }

    public SortDirection getDirection() {
        return direction;
    }
}
