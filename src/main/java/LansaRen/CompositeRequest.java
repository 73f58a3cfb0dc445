package LansaRen;

/**
 * first UNION [ALL] second: the rows of both, without repeats unless ALL; its columns are the
 * first query's. Its ORDER BY and LIMIT (-1 without) sort and cap the rows of the whole UNION.
 */
public class CompositeRequest extends QueryRequest implements ObjectRequest {
    private final ObjectRequest first;
    private final ObjectRequest second;
    private final boolean all;
    private final ColumnCollection<OrderByColumn> orderBy = new ColumnCollection<OrderByColumn>();
    private int limit = -1;

    public CompositeRequest(ObjectRequest first, ObjectRequest second, boolean all) {
        this.first = first;
        this.second = second;
        this.all = all;
    }

    public ObjectRequest getFirst() {
        return first;
    }

    public ObjectRequest getSecond() {
        return second;
    }

    public boolean isAll() {
        return all;
    }

    public ColumnCollection<OrderByColumn> getOrderBy() {
        return orderBy;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public FilterNode getWhere() {
        return first.getWhere();
    }

    public ColumnCollection<RequestColumn> getColumns() {
        return first.getColumns();
    }
}
