package LansaRen;

/**
 * first UNION [ALL] second: the rows of both, without repeats unless ALL; its columns are the
 * first query's.
 */
public class CompositeRequest extends QueryRequest implements ObjectRequest {
    private final ObjectRequest first;
    private final ObjectRequest second;
    private final boolean all;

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

    public FilterNode getWhere() {
        return first.getWhere();
    }

    public ColumnCollection<RequestColumn> getColumns() {
        return first.getColumns();
    }
}
