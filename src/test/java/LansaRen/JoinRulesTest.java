/*
 * Runs SQL through the parser and WhereClauseRewriter and checks the result as text. An inner join
 * keeps in its ON only the conditions that link two tables, and single-table conditions move into
 * the WHERE filter. NestedQueryRunner.conditionsOn then picks out each table's share of that
 * filter.
 */
package LansaRen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * Which ON conditions WhereClauseRewriter lifts into the filter, and which reach each table's API
 * call.
 */
class JoinRulesTest {
    /**
     * Renders a filter tree as text: compound nodes go in parentheses with their operator name,
     * columns print as table.name, and constants print by value without quotes, so 'Active' prints
     * as Active.
     */
    static String text(Object node) {
        if (node instanceof CompoundFilter f) {
            return "(" + text(f.getLeft()) + " " + f.getOperator() + " " + text(f.getRight()) + ")";
        }
        if (node instanceof SimpleFilter f) {
            return text(f.getLeft()) + " " + f.getOperatorText() + " " + text(f.getRight());
        }
        if (node instanceof ColumnReference c) {
            return c.getTable() + "." + c.getName();
        }
        return node instanceof ConstantColumn c ? String.valueOf(c.getValue()) : String.valueOf(node);
    }

    static RetrieveRequest rewrite(String sql) throws Exception {
        ParsedStatement statement = SqlParser.parseCommand(sql, null);
        // The rewriter changes the statement's select in place, so the same object is read back
        // afterwards.
        new WhereClauseRewriter(null, new ArrayList<Exception>()).visit((ObjectRequest) statement.getSelect(), new RewriteContext(statement));
        return (RetrieveRequest) statement.getSelect();
    }

    @Test
    void innerJoinsKeepJoinConditionsAndLiftTheRestToTheirTables() throws Exception {
        RetrieveRequest request = rewrite("SELECT s.ID FROM Subscriber s JOIN Customers c ON s.EmailAddress = c.Email AND c.Balance > 50"
            + " INNER JOIN List l ON (l.ID = 1 OR l.ID = s.ID) WHERE s.Status = 'Active'");
        assertEquals("s.EmailAddress = c.Email", text(request.getJoins().get(0).getCondition()));
        // An OR that mixes a single-table test with a join test is not split; it stays whole in
        // the ON, wrapped in a FilterWrapper.
        assertEquals("(l.ID = 1 Or l.ID = s.ID)", text(((FilterWrapper) request.getJoins().get(1).getCondition()).getInner()));
        // The lifted c.Balance > 50 is joined with And after the WHERE condition that was already
        // there.
        assertEquals("(s.Status = Active And c.Balance > 50)", text(request.getFilter()));
        assertEquals("c.Balance > 50", text(NestedQueryRunner.conditionsOn(request.getFilter(), request.getJoins().get(0).getTarget())));
        assertEquals("s.Status = Active", text(NestedQueryRunner.conditionsOn(request.getFilter(), request.getSource())));

        request = rewrite("SELECT * FROM Subscriber s JOIN Customers c ON s.ID = c.ID JOIN List l ON l.ID = s.ID"
            + " JOIN Account a ON a.ID = s.ID AND a.Name = 'x'");
        assertEquals("a.ID = s.ID", text(request.getJoins().get(2).getCondition()));
        assertEquals("a.Name = x", text(request.getFilter()));

        request = rewrite("SELECT * FROM Subscriber s JOIN Customers c ON c.Balance > 50");
        // With nothing left that links two tables, the join keeps no condition at all.
        assertNull(request.getJoins().get(0).getCondition());
        assertEquals("c.Balance > 50", text(request.getFilter()));
    }

    @Test
    void outerJoinsAreLeftAlone() throws Exception {
        RetrieveRequest request = rewrite("SELECT * FROM Subscriber s LEFT JOIN Customers c ON s.EmailAddress = c.Email AND c.Balance > 50"
            + " JOIN List l ON l.ID = 1");
        // Once a LEFT JOIN appears, even the later inner join keeps its single-table condition,
        // and no filter is made.
        assertEquals("(s.EmailAddress = c.Email And c.Balance > 50)", text(request.getJoins().get(0).getCondition()));
        assertEquals("l.ID = 1", text(request.getJoins().get(1).getCondition()));
        assertNull(request.getFilter());
    }
}
