package LansaRen;

/**
 * A parenthesised condition of a WHERE tree.
 */
public interface FilterWrapper extends FilterNode {
    FilterNode getInner();
}
