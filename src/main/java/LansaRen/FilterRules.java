package LansaRen;

/**
 * Rules on a statement's conditions and columns.
 */
class FilterRules {
    /**
     * A join condition compares a column with a column; an AND of join conditions is one, and so
     * is an OR, whose sides cannot be taken apart. Any other condition filters rows.
     */
    static boolean isJoinCondition(FilterNode node) {
        if (node instanceof SimpleFilter) {
            SimpleFilter filter = (SimpleFilter) node;
            return filter.getLeft() instanceof ColumnReference && filter.getRight() instanceof ColumnReference;
        }
        if (node instanceof CompoundFilter) {
            CompoundFilter compound = (CompoundFilter) node;
            return compound.getOperator() == LogicalOperator.Or || isJoinCondition(compound.getLeft()) && isJoinCondition(compound.getRight());
        }
        return node instanceof FilterWrapper && isJoinCondition(((FilterWrapper) node).getInner());
    }

    /**
     * The column with its table qualifier copied by the visitor where it accepts the table; the
     * same column otherwise.
     */
    static RequestColumn rewriteColumn(RequestColumn column, NodeType parentType, TableVisitor visitor) {
        if (!(column instanceof ColumnReference) || ((ColumnReference) column).getTable() == null) {
            return column;
        }
        String table = ((ColumnReference) column).getTable();
        TableReference node = new TableReference(null, null, table, null);
        NodeType type = parentType != null ? parentType : NodeType.SimpleTable;
        if (!visitor.acceptSimpleTable(node, type)) {
            return column;
        }
        TableReference copy = visitor.copyNode(node, type);
        ColumnReference rewritten = new ColumnReference(copy.getAlias() != null ? copy.getAlias() : copy.getName(), column.getName());
        rewritten.setAlias(column.getAlias());
        return rewritten;
    }
}
