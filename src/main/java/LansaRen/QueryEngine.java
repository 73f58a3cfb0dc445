package LansaRen;

/**
 * The local SQL engine: runs a query and reads its rows.
 */
public interface QueryEngine {
    RowReader execute(QueryRequest query) throws Exception;
}
