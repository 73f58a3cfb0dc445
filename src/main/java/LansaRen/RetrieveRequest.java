package LansaRen;

/**
 * A retrieve (SELECT) statement, which the engine passes with each API call it makes for it. A
 * metadata call has no SQL: its columns are empty and it has no WHERE tree. limit is -1 without
 * LIMIT.
 */
public class RetrieveRequest implements ObjectRequest, QueryInfo {
    private ColumnCollection<RequestColumn> columns = new ColumnCollection<RequestColumn>();
    private final ColumnCollection<OrderByColumn> orderBy = new ColumnCollection<OrderByColumn>();
    private FilterNode where;
    private TableReference table;
    private int limit = -1;

    public FilterNode getWhere() {
        return where;
    }

    public void setWhere(FilterNode where) {
        this.where = where;
    }

    public ColumnCollection<RequestColumn> getColumns() {
        return columns;
    }

    public void setColumns(ColumnCollection<RequestColumn> columns) {
        this.columns = columns;
    }

    public ColumnCollection<RequestColumn> getSelectList() {
        return columns;
    }

    public ColumnCollection<OrderByColumn> getOrderBy() {
        return orderBy;
    }

    public TableReference getTable() {
        return table;
    }

    public void setTable(TableReference table) {
        this.table = table;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
