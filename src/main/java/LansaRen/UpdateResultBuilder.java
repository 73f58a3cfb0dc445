package LansaRen;

/**
 * Builds the result of a statement that changes something: its update count, and the rows it
 * gives back (null for none).
 */
public class UpdateResultBuilder {
    private final SPResultData rows;
    private int updateCount;

    public UpdateResultBuilder(CursorFactory factory, SPResultData rows) {
        this.rows = rows;
    }

    public UpdateResultBuilder setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
        return this;
    }

    public QueryResult build() {
        return new QueryResult(rows, updateCount);
    }
}
