package LansaRen;

/**
 * How a statement runs: maxRows above 0 caps the rows of its result.
 */
public class QueryOptions {
    private final int maxRows;

    public QueryOptions(int maxRows) {
        this.maxRows = maxRows;
    }

    public int getMaxRows() {
        return maxRows;
    }
}
