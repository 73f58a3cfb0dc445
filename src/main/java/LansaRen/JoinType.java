package LansaRen;

/**
 * How a join keeps rows: INNER only those that match, LEFT also the left rows without a match.
 */
public enum JoinType {
    INNER, LEFT
}
