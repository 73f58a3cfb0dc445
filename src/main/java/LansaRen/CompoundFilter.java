package LansaRen;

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
}
