package LansaRen;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Turns a statement on one table into an API call: configure hands the statement's columns, WHERE
 * tree and ORDER BY to the subclass, which says for each part whether the API can do it; the parts
 * it cannot are kept as unsupported clauses and evaluated on the fetched rows.
 */
public abstract class QueryBuilder {
    protected String tableName;
    protected CommandType commandType = CommandType.SELECT;
    protected PropertyCatalog schema;
    protected boolean orAllowed;
    protected String page = "1";
    protected int pageSize = 100;
    protected final Hashtable<String, ColumnCommand> columnCommands = new Hashtable<String, ColumnCommand>();
    protected final List<UnsupportedClause> unsupportedClauses = new ArrayList<UnsupportedClause>();

    /**
     * The table the statement names, its columns and the kind of statement.
     */
    public void setRequest(String tableName, PropertyCatalog schema, CommandType commandType) {
        this.tableName = tableName;
        this.schema = schema;
        this.commandType = commandType;
    }

    public void setPage(int page) {
        this.page = String.valueOf(page);
    }

    public abstract void setPageSize(int pageSize);

    /**
     * Starts a new call: no column command and no unsupported clause yet.
     */
    public void initialize() throws ApiException {
        columnCommands.clear();
        unsupportedClauses.clear();
    }

    /**
     * A WHERE tree that is not supported as a whole is evaluated on the rows; so is an ORDER BY
     * column the API cannot sort by.
     */
    public void configure(ObjectRequest request) throws ApiException {
        addColumns(request.getColumns());
        if (request.getWhere() != null && !addWhere(request.getWhere(), new ArrayList<ColumnCommand>(), false)) {
            unsupportedClauses.add(new UnsupportedClause(request.getWhere(), ClauseType.Where));
        }
        if (request instanceof RetrieveRequest) {
            for (OrderByColumn order : ((RetrieveRequest) request).getOrderBy()) {
                if (!(order.getColumn() instanceof ColumnReference) || !addOrderBy(order)) {
                    unsupportedClauses.add(new UnsupportedClause(order, ClauseType.OrderBy));
                }
            }
        }
    }

    public boolean isUnsupported() {
        return !unsupportedClauses.isEmpty();
    }

    public void addCommand(ColumnCommand command) throws ApiException {
        columnCommands.put(command.getName().toLowerCase(), command);
    }

    public abstract String buildUrl() throws ApiException;

    public abstract void addColumns(ColumnCollection<RequestColumn> columns) throws ApiException;

    public abstract boolean addWhere(WhereNode where, ArrayList<ColumnCommand> commands, boolean negate) throws ApiException;

    public abstract boolean addComparison(ComparisonOperator operator, PropertyValue property, PropertyValue value, boolean negate) throws ApiException;

    public abstract boolean addOrderBy(OrderByColumn order) throws ApiException;
}
