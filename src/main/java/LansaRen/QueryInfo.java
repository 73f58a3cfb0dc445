package LansaRen;

/**
 * A query as a transform reads it: its select list.
 */
public interface QueryInfo {
    ColumnCollection<RequestColumn> getSelectList();
}
