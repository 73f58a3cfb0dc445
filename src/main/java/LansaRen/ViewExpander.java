package LansaRen;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Puts the queries of user-defined views in place of the tables of a statement that name them:
 * such a table gets the view's parsed query as its tag (views it reads expanded in turn) and the
 * view's name as its alias when it has none. A name matches unqualified or qualified by the views'
 * schema; with qualifiedOnly only the latter. caseSensitive compares names as given.
 */
public class ViewExpander {
    private final boolean qualifiedOnly;
    private final boolean caseSensitive;
    private final Deque<String> expanding = new ArrayDeque<String>();

    public ViewExpander(boolean qualifiedOnly, boolean caseSensitive) {
        this.qualifiedOnly = qualifiedOnly;
        this.caseSensitive = caseSensitive;
    }

    /**
     * Whether the statement's query reads a view.
     */
    public boolean expand(List<UserViewProvider> views, ParsedStatement statement) throws ApiException {
        return statement.getSelect() != null && expand(views, (ObjectRequest) statement.getSelect());
    }

    private boolean expand(List<UserViewProvider> views, ObjectRequest query) throws ApiException {
        if (query instanceof CompositeRequest) {
            boolean first = expand(views, ((CompositeRequest) query).getFirst());
            return expand(views, ((CompositeRequest) query).getSecond()) || first;
        }
        RetrieveRequest request = (RetrieveRequest) query;
        TableSource source = request.getSource();
        TableSource expanded = expand(views, source);
        request.setSource(expanded);
        return expanded != source;
    }

    /**
     * The table, with the joins that follow it, as a new one where a view is named; else the same.
     */
    private TableSource expand(List<UserViewProvider> views, TableSource table) throws ApiException {
        JoinLink link = table.getJoin();
        TableSource target = link == null ? null : expand(views, link.getTarget());
        String query = null;
        for (UserViewProvider view : views) {
            if (query == null && (table.getSchema() == null ? !qualifiedOnly : StringUtils.equalsIgnoreCase(table.getSchema(), view.getSchemaName()))) {
                query = view.getQuery(table.getName(), caseSensitive);
            }
        }
        if (query == null && (link == null || target == link.getTarget())) {
            return table;
        }
        Object tag = table.getTag();
        if (query != null) {
            if (expanding.contains(table.getName().toLowerCase())) {
                throw ErrorFactory.create("500", "The view {0} reads itself.", table.getName());
            }
            expanding.push(table.getName().toLowerCase());
            ParsedStatement nested = SqlParser.parseCommand(query, null);
            expand(views, nested);
            expanding.pop();
            tag = nested.getSelect();
        }
        return new TableSource(table.getCatalog(), table.getSchema(), table.getOwner(), table.getName(),
            link == null ? null : new JoinLink(link.getJoinType(), target, link.getCondition(), link.getHint(), link.getOptions()),
            query != null && table.getAlias() == null ? table.getName() : table.getAlias(), table.getHints(), table.getIndex(), table.getFlags(), tag);
    }
}
