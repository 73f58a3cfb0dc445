/*
 * A single AND or OR node of a filter tree: testing, validating and collecting columns each
 * recurse into the left branch and then the right, so a longer condition is a chain of these nodes
 * nested inside one another.
 */
package LansaRen;

import java.util.List;

/**
 * Two conditions joined by AND or OR.
 */
public class CompoundFilter implements FilterNode {
    private final FilterNode left;
    private final LogicalOperator operator;
    private final FilterNode right;

    public CompoundFilter(FilterNode left, LogicalOperator operator, FilterNode right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public FilterNode getLeft() {
        return left;
    }

    public LogicalOperator getOperator() {
        return operator;
    }

    public FilterNode getRight() {
        return right;
    }

    public boolean test(RequestColumn.TypedRow row) throws ApiException {
        // Java's && and || short-circuit, so the right branch is not tested when the left one
        // already decides the row.
        return operator == LogicalOperator.And ? left.test(row) && right.test(row) : left.test(row) || right.test(row);
    }

    public void validate(PropertyCatalog table) throws ApiException {
        left.validate(table);
        right.validate(table);
    }

    public void collectColumns(List<ColumnReference> columns) {
        left.collectColumns(columns);
        right.collectColumns(columns);
    }
}
