package LansaRen;

/**
 * Points references to a table at the table as its FROM clause names it: a reference that names
 * the source (its name or alias, without regard to case) is copied as the source.
 */
class SourceCopier implements TableVisitor {
    private TableSource source;

    void setSource(TableSource source) {
        this.source = source;
    }

    public TableReference copyNode(TableReference node, NodeType parentType) {
        return source;
    }

    public boolean acceptSimpleTable(TableReference node, NodeType parentType) {
        return source != null && node.getName() != null && !node.getName().equals(source.getReferenceName())
            && node.getName().equalsIgnoreCase(source.getReferenceName());
    }

    public boolean acceptNested(TableReference node, NodeType parentType) {
        return false;
    }
}
