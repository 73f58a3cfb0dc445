package LansaRen;

/**
 * A query for the local SQL engine.
 */
public class QueryRequest {
    private final String statement;

    public QueryRequest(String statement) {
        this.statement = statement;
    }

    public String getStatement() {
        return statement;
    }
}
