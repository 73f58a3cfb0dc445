package LansaRen;

/**
 * CREATE [LOCAL] VIEW name [(columns)] AS query: LOCAL makes it a user-defined view, whose query
 * is kept as its SQL.
 */
public class CreateViewStatement {
    private final TableReference table;
    private final ColumnCollection<String> columns;
    private final String query;
    private final boolean userView;

    public CreateViewStatement(TableReference table, ColumnCollection<String> columns, String query, boolean userView) {
        this.table = table;
        this.columns = columns;
        this.query = query;
        this.userView = userView;
    }

    public TableReference getTable() {
        return table;
    }

    public ColumnCollection<String> getColumns() {
        return columns;
    }

    public String getQuery() {
        return query;
    }

    public boolean isUserView() {
        return userView;
    }
}
