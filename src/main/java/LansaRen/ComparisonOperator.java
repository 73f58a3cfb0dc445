package LansaRen;

/**
 * The comparison of a SimpleFilter.
 */
public enum ComparisonOperator {
    EQUAL, NOT_EQUAL, SMALLER, SMALLER_EQUAL, BIGGER, BIGGER_EQUAL, CONTAINS, IN, LIKE
}
