package LansaRen;

/**
 * A table of a FROM clause, with the join to the next table (null for the last). Its tag holds
 * the query of a view it stands for (a QueryRequest), else null.
 */
public class TableSource extends TableReference {
    private final String owner;
    private JoinLink join;
    private final String hints;
    private final int index;
    private final int flags;
    private final Object tag;

    public TableSource(String name) {
        this(null, null, null, name, null, null, null, 0, 0, null);
    }

    public TableSource(String catalog, String schema, String owner, String name, JoinLink join, String alias, String hints, int index,
                       int flags, Object tag) {
        super(catalog, schema, name, alias);
        this.owner = owner;
        this.join = join;
        this.hints = hints;
        this.index = index;
        this.flags = flags;
        this.tag = tag;
    }

    public String getOwner() {
        return owner;
    }

    public JoinLink getJoin() {
        return join;
    }

    void setJoin(JoinLink join) {
        this.join = join;
    }

    public String getHints() {
        return hints;
    }

    public int getIndex() {
        return index;
    }

    public int getFlags() {
        return flags;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * The name the statement's columns qualify the table by: its alias, else its name.
     */
    public String getReferenceName() {
        return getAlias() != null ? getAlias() : getName();
    }
}
