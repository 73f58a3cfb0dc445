package LansaRen;

/**
 * What a statement gives: its rows (null for a statement without a result set) and its update
 * count (-1 for a query).
 */
public class QueryResult {
    private final SPResultData data;
    private final int updateCount;

    public QueryResult(SPResultData data, int updateCount) {
        this.data = data;
        this.updateCount = updateCount;
    }

    public SPResultData getData() {
        return data;
    }

    public int getUpdateCount() {
        return updateCount;
    }
}
