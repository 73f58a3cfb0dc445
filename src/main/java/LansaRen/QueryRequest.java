package LansaRen;

/**
 * A query for the local SQL engine.
 */
public class QueryRequest {
    private final String statement;

    /**
     * A query parsed already, which has no statement text.
     */
    protected QueryRequest() {
        this(null);
    }

    public QueryRequest(String statement) {
        this.statement = statement;
    }

    public String getStatement() {
        return statement;
    }
}
