package LansaRen;

/**
 * A condition of a statement's WHERE tree: a SimpleFilter, a CompoundFilter or a FilterWrapper.
 */
public interface FilterNode extends WhereNode {
}
