package LansaRen;

/**
 * A retrieve (SELECT) statement, which the engine passes with each API call it makes for it. A
 * metadata call has no SQL: its columns are empty and it has no WHERE tree. limit is -1 without
 * LIMIT. Its table is a TableSource when the parser read it, with the joins that follow it; the
 * filter is its WHERE.
 */
public class RetrieveRequest extends QueryRequest implements ObjectRequest, QueryInfo {
    private ColumnCollection<RequestColumn> columns = new ColumnCollection<RequestColumn>();
    private final ColumnCollection<OrderByColumn> orderBy = new ColumnCollection<OrderByColumn>();
    private FilterNode where;
    private TableReference table;
    private int limit = -1;
    private RewriteScope scope;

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

    public FilterNode getFilter() {
        return where;
    }

    public void setFilter(FilterNode filter) {
        where = filter;
    }

    public TableSource getSource() {
        return (TableSource) table;
    }

    public void setSource(TableSource source) {
        table = source;
    }

    /**
     * The joins of the FROM clause, in order.
     */
    public ColumnCollection<JoinLink> getJoins() {
        ColumnCollection<JoinLink> joins = new ColumnCollection<JoinLink>();
        for (JoinLink link = getSource().getJoin(); link != null; link = link.getTarget().getJoin()) {
            joins.add(link);
        }
        return joins;
    }

    public void setScope(RewriteScope scope) {
        this.scope = scope;
    }
}
