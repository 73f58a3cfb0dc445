package LansaRen;

/**
 * A retrieve (SELECT) statement, which the engine passes with each API call it makes for it. A
 * metadata call has no SQL: its columns are empty and it has no WHERE tree.
 */
public class RetrieveRequest implements ObjectRequest {
    private final ColumnCollection<RequestColumn> columns = new ColumnCollection<RequestColumn>();
    private FilterNode where;

    public FilterNode getWhere() {
        return where;
    }

    public ColumnCollection<RequestColumn> getColumns() {
        return columns;
    }
}
