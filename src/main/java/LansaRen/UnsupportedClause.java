package LansaRen;

/**
 * A part of a statement the API cannot do, left to be evaluated on the fetched rows.
 */
public class UnsupportedClause {
    private final Object node;
    private final ClauseType type;

    public UnsupportedClause(Object node, ClauseType type) {
        this.node = node;
        this.type = type;
    }
}
