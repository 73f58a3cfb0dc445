package LansaRen;

/**
 * ALTER [LOCAL] VIEW name [(columns)] AS query.
 */
public class AlterViewStatement extends CreateViewStatement {
    public AlterViewStatement(TableReference table, ColumnCollection<String> columns, String query, boolean userView) {
        super(table, columns, query, userView);
    }
}
