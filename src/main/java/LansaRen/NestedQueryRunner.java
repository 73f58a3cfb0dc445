package LansaRen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Runs a parsed query on a connection. A SELECT on one table goes to the engine whole. The tables
 * of a join, and the views a query reads (tables whose tag is the view's query, run as nested
 * queries one level deeper), are each fetched, the API filtering a table by the WHERE's AND-ed
 * conditions on it alone (for the first table and those joined INNER); the rows are then joined
 * here, on each join's ON condition, and filtered by the WHERE, then the select list, ORDER BY,
 * LIMIT and MaxRows apply. A UNION runs its two queries and gives the rows of both, without repeats
 * unless ALL, sorted and capped by its own ORDER BY, LIMIT and MaxRows. prepare runs
 * WhereClauseRewriter, so that the conditions of INNER JOINs that are not join conditions are part
 * of the WHERE, and reach the API.
 */
public class NestedQueryRunner {
    private ProviderConnection session;
    private ParsedStatement statement;
    private int depth;

    public void setSession(ProviderConnection session) {
        this.session = session;
    }

    public void setStatement(ParsedStatement statement) {
        this.statement = statement;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void prepare() throws Exception {
        List<Exception> errors = new ArrayList<Exception>();
        new WhereClauseRewriter(null, errors).visit((ObjectRequest) statement.getSelect(), new RewriteContext(statement));
        if (!errors.isEmpty()) {
            throw errors.get(0);
        }
    }

    public QueryResult execute(QueryOptions options) throws Exception {
        return new QueryResult(run((ObjectRequest) statement.getSelect(), options.getMaxRows()), -1);
    }

    private SPResultData run(ObjectRequest query, int maxRows) throws Exception {
        if (query instanceof CompositeRequest) {
            CompositeRequest union = (CompositeRequest) query;
            SPResultData first = run(union.getFirst(), 0);
            SPResultData second = run(union.getSecond(), 0);
            if (first.getColumns().length != second.getColumns().length) {
                throw ErrorFactory.create("500", "The queries of a UNION give {0} and {1} columns.", first.getColumns().length, second.getColumns().length);
            }
            Collection<List<Object>> rows = union.isAll() ? new ArrayList<List<Object>>() : new LinkedHashSet<List<Object>>();
            for (Object[] row : first.getRows()) {
                rows.add(Arrays.asList(row));
            }
            for (Object[] row : second.getRows()) {
                rows.add(Arrays.asList(row));
            }
            // the rows as those of one table of the first query's columns, for the UNION's ORDER BY
            List<TableSource> table = List.of(new TableSource(first.getTableName()));
            List<JoinedRow> joined = new ArrayList<JoinedRow>();
            for (List<Object> row : rows) {
                joined.add(new JoinedRow(table, List.of(first), new Object[][]{row.toArray()}));
            }
            List<Object[]> values = new ArrayList<Object[]>();
            for (JoinedRow row : sorted(joined, union.getOrderBy(), SqlQueryEngine.limitOf(union.getLimit(), maxRows))) {
                values.add(row.row[0]);
            }
            return new SPResultData(first.getTableName(), first.getColumns(), values, first.getTable());
        }
        RetrieveRequest request = (RetrieveRequest) query;
        TableSource from = request.getSource();
        SqlQueryEngine engine = (SqlQueryEngine) session.getApi().getQueryEngine();
        if (from.getJoin() == null && from.getTag() == null) {
            return engine.select(request, maxRows);
        }

        List<TableSource> tables = new ArrayList<TableSource>();
        List<SPResultData> data = new ArrayList<SPResultData>();
        for (TableSource table = from; table != null; table = table.getJoin() == null ? null : table.getJoin().getTarget()) {
            boolean filtered = tables.isEmpty() || tables.get(tables.size() - 1).getJoin().getJoinType() == JoinType.INNER;
            tables.add(table);
            data.add(fetch(engine, table, filtered ? request.getWhere() : null));
        }
        int n = tables.size();
        List<Object[][]> rows = new ArrayList<Object[][]>();
        for (Object[] row : data.get(0).getRows()) {
            Object[][] joined = new Object[n][];
            joined[0] = row;
            rows.add(joined);
        }
        for (int i = 1; i < n; i++) {
            JoinLink link = tables.get(i - 1).getJoin();
            List<Object[][]> next = new ArrayList<Object[][]>();
            for (Object[][] left : rows) {
                boolean matched = false;
                for (Object[] right : data.get(i).getRows()) {
                    Object[][] joined = left.clone();
                    joined[i] = right;
                    if (link.getCondition() == null || link.getCondition().test(new JoinedRow(tables, data, joined))) {
                        next.add(joined);
                        matched = true;
                    }
                }
                if (!matched && link.getJoinType() == JoinType.LEFT) {
                    next.add(left);
                }
            }
            rows = next;
        }

        ColumnCollection<RequestColumn> columns = new ColumnCollection<RequestColumn>();
        PropertyCatalog catalog = new PropertyCatalog(from.getName());
        for (int i = 0; i < n; i++) {
            for (PropertyDefinition column : data.get(i).getColumns()) {
                PropertyDefinition property = new PropertyDefinition(column.getLabel(), column.getLabel());
                property.setAttribute("datatype", column.getAttribute("datatype"));
                catalog.add(property);
            }
        }
        for (RequestColumn column : request.getColumns()) {
            if (column instanceof ColumnReference && column.getName().equals("*")) {
                for (int i = 0; i < n; i++) {
                    for (PropertyDefinition property : data.get(i).getColumns()) {
                        columns.add(new ColumnReference(tables.get(i).getReferenceName(), property.getLabel()));
                    }
                }
            } else {
                columns.add(column);
            }
        }
        JoinedRow shape = new JoinedRow(tables, data, new Object[n][]);
        PropertyDefinition[] fields = new PropertyDefinition[columns.size()];
        for (int i = 0; i < fields.length; i++) {
            RequestColumn column = columns.get(i);
            fields[i] = new PropertyDefinition(column.getName(), column.getLabel());
            fields[i].setAttribute("datatype", column instanceof ColumnReference ? shape.column(((ColumnReference) column).getTable(), column.getName()).getAttribute("datatype")
                : TypeCodes.toDataType(column.getSqlType(catalog)));
        }

        List<JoinedRow> kept = new ArrayList<JoinedRow>();
        for (Object[][] row : rows) {
            JoinedRow joined = new JoinedRow(tables, data, row);
            if (request.getWhere() == null || request.getWhere().test(joined)) {
                kept.add(joined);
            }
        }
        List<Object[]> values = new ArrayList<Object[]>();
        for (JoinedRow joined : sorted(kept, request.getOrderBy(), SqlQueryEngine.limitOf(request.getLimit(), maxRows))) {
            Object[] row = new Object[fields.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = columns.get(i).evaluate(joined);
            }
            values.add(row);
        }
        return new SPResultData(from.getName(), fields, values, from);
    }

    /**
     * The rows in the order of orderBy, limit of them at most.
     */
    private static List<JoinedRow> sorted(List<JoinedRow> rows, List<OrderByColumn> orderBy, int limit) throws ApiException {
        List<Object[]> keys = new ArrayList<Object[]>();
        for (JoinedRow row : rows) {
            Object[] key = new Object[orderBy.size() + 1];
            for (int i = 0; i < key.length - 1; i++) {
                key[i] = orderBy.get(i).getColumn().evaluate(row);
            }
            key[key.length - 1] = row;
            keys.add(key);
        }
        keys.sort(SqlQueryEngine.orderOf(orderBy));
        List<JoinedRow> sorted = new ArrayList<JoinedRow>();
        for (Object[] key : keys.subList(0, Math.min(limit, keys.size()))) {
            sorted.add((JoinedRow) key[key.length - 1]);
        }
        return sorted;
    }

    /**
     * The rows of a table, the API filtering them by the conditions of where on it alone; the rows
     * of a view, by its query.
     */
    private SPResultData fetch(SqlQueryEngine engine, TableSource table, FilterNode where) throws Exception {
        if (table.getTag() != null) {
            NestedQueryRunner nested = new NestedQueryRunner();
            nested.setSession(session);
            nested.setStatement(new ParsedStatement((QueryRequest) table.getTag()));
            nested.setDepth(depth + 1);
            nested.prepare();
            return nested.execute(new QueryOptions(0)).getData();
        }
        RetrieveRequest fetch = new RetrieveRequest();
        fetch.getColumns().add(new ColumnReference(null, "*"));
        fetch.setTable(new TableReference(table.getCatalog(), table.getSchema(), table.getName(), table.getAlias()));
        fetch.setWhere(conditionsOn(where, table));
        return engine.select(fetch, 0);
    }

    /**
     * The AND-ed conditions of where whose columns are all qualified by the table; null for none.
     */
    static FilterNode conditionsOn(FilterNode where, TableSource table) {
        if (where instanceof CompoundFilter && ((CompoundFilter) where).getOperator() == LogicalOperator.And) {
            FilterNode left = conditionsOn(((CompoundFilter) where).getLeft(), table);
            FilterNode right = conditionsOn(((CompoundFilter) where).getRight(), table);
            return left == null ? right : right == null ? left : new CompoundFilter(left, LogicalOperator.And, right);
        }
        if (where == null) {
            return null;
        }
        List<ColumnReference> columns = new ArrayList<ColumnReference>();
        where.collectColumns(columns);
        for (ColumnReference column : columns) {
            if (!table.getReferenceName().equalsIgnoreCase(String.valueOf(column.getTable()))) {
                return null;
            }
        }
        return columns.isEmpty() ? null : where;
    }

    /**
     * A row of a join, a row (or null) for each table; a column is found by its table's alias or
     * name, or in the first table that has it when it is not qualified.
     */
    private static final class JoinedRow implements RequestColumn.TypedRow {
        private final List<TableSource> tables;
        private final List<SPResultData> data;
        private final Object[][] row;

        JoinedRow(List<TableSource> tables, List<SPResultData> data, Object[][] row) {
            this.tables = tables;
            this.data = data;
            this.row = row;
        }

        public Object get(String column) throws ApiException {
            return get(null, column);
        }

        public Object get(String table, String column) throws ApiException {
            int[] at = locate(table, column);
            return row[at[0]] == null ? null : row[at[0]][at[1]];
        }

        PropertyDefinition column(String table, String column) throws ApiException {
            int[] at = locate(table, column);
            return data.get(at[0]).getColumns()[at[1]];
        }

        private int[] locate(String table, String column) throws ApiException {
            for (int i = 0; i < tables.size(); i++) {
                TableSource source = tables.get(i);
                if (table == null || table.equalsIgnoreCase(source.getReferenceName()) || table.equalsIgnoreCase(source.getName())) {
                    PropertyDefinition[] columns = data.get(i).getColumns();
                    for (int j = 0; j < columns.length; j++) {
                        if (columns[j].getLabel().equalsIgnoreCase(column)) {
                            return new int[]{i, j};
                        }
                    }
                }
            }
            throw ErrorFactory.create("500", "Column '{0}' does not exist in the tables of the query.", table == null ? column : table + "." + column);
        }
    }
}
