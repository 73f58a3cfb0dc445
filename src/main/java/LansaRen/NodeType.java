package LansaRen;

/**
 * Where a table stands in a statement: named directly, or inside a nested query.
 */
public enum NodeType {
    SimpleTable, NestedQuery
}
