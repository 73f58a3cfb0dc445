package LansaRen;

/**
 * A join from a table to the next: its type, the table joined, its ON condition (null for none),
 * and the hint and options given with it.
 */
public class JoinLink {
    private final JoinType joinType;
    private final TableSource target;
    private final FilterNode condition;
    private final String hint;
    private final String options;

    public JoinLink(JoinType joinType, TableSource target, FilterNode condition, String hint, String options) {
        this.joinType = joinType;
        this.target = target;
        this.condition = condition;
        this.hint = hint;
        this.options = options;
    }

    public JoinType getJoinType() {
        return joinType;
    }

    public TableSource getTarget() {
        return target;
    }

    public FilterNode getCondition() {
        return condition;
    }

    public String getHint() {
        return hint;
    }

    public String getOptions() {
        return options;
    }
}
