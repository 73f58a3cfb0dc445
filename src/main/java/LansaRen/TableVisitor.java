package LansaRen;

/**
 * Visits the tables a cursor reads: accept says whether to take or enter a table, copyNode takes it.
 */
public interface TableVisitor {
    TableReference copyNode(TableReference node, NodeType parentType);

    boolean acceptSimpleTable(TableReference node, NodeType parentType);

    boolean acceptNested(TableReference node, NodeType parentType);
}
