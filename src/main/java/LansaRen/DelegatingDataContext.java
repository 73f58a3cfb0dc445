package LansaRen;

/**
 * A data context over another: what a subclass does not serve itself goes to inner.
 */
public abstract class DelegatingDataContext implements ContextSettings {
    protected final ContextSettings inner;

    protected DelegatingDataContext(CursorFactory factory, ContextSettings inner) {
        this.inner = inner;
    }

    public QueryResult executeStatement(StatementContext context, QueryOptions options, int maxRecords) throws Exception {
        return inner.executeStatement(context, options, maxRecords);
    }
}
