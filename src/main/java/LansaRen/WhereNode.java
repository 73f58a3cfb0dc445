package LansaRen;

/**
 * A node of a statement's WHERE tree.
 */
public interface WhereNode {
}
