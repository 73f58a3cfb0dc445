/*
 * Keeps a parenthesised condition as one node of the WHERE tree; testing, validating and
 * collecting columns all pass straight to the wrapped condition.
 */
package LansaRen;

import java.util.List;

/**
 * A parenthesised condition of a WHERE tree.
 */
public class FilterWrapper implements FilterNode {
    /**
     * FilterRules.isJoinCondition looks through the wrapper to this condition.
     */
    private final FilterNode inner;

    public FilterWrapper(FilterNode inner) {
        this.inner = inner;
    }

    public FilterNode getInner() {
        return inner;
    }

    public boolean test(RequestColumn.TypedRow row) throws ApiException {
        return inner.test(row);
    }

    public void validate(PropertyCatalog table) throws ApiException {
        inner.validate(table);
    }

    public void collectColumns(List<ColumnReference> columns) {
        inner.collectColumns(columns);
    }
}
