package LansaRen;

/**
 * How a CompoundFilter joins its conditions.
 */
public enum LogicalOperator {
    And, Or
}
