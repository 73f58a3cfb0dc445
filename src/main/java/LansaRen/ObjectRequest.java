package LansaRen;

/**
 * A parsed statement on one object: its columns and its WHERE tree (null without one).
 */
public interface ObjectRequest {
    FilterNode getWhere();

    ColumnCollection<RequestColumn> getColumns();
}
