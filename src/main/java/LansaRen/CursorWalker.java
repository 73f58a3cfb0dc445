package LansaRen;

/**
 * Walks the tables a cursor reads with a visitor and collects the ones it copies.
 */
public class CursorWalker {
    public static ColumnCollection<TableReference> collect(CursorSource cursor, TableVisitor visitor) {
        ColumnCollection<TableReference> found = new ColumnCollection<TableReference>();
        TableReference table = cursor.getTable();
        if (table != null && visitor.acceptSimpleTable(table, NodeType.SimpleTable)) {
            found.add(visitor.copyNode(table, NodeType.SimpleTable));
        }
        return found;
    }
}
