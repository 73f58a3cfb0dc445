package LansaRen;

/**
 * A parsed statement: a query (a SELECT, or a UNION as a CompositeRequest), or a CREATE, ALTER or
 * DROP of a view; the parts it is not are null.
 */
public class ParsedStatement {
    private QueryRequest select;
    private CreateViewStatement createView;
    private AlterViewStatement alterView;
    private DropStatement dropView;

    public ParsedStatement(QueryRequest select) {
        this.select = select;
    }

    ParsedStatement(CreateViewStatement createView, AlterViewStatement alterView, DropStatement dropView) {
        this.createView = createView;
        this.alterView = alterView;
        this.dropView = dropView;
    }

    public QueryRequest getSelect() {
        return select;
    }

    public CreateViewStatement getCreateView() {
        return createView;
    }

    public AlterViewStatement getAlterView() {
        return alterView;
    }

    public DropStatement getDropView() {
        return dropView;
    }
}
