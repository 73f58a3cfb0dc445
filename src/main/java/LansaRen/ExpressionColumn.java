package LansaRen;

/**
 * A select-list column computed from an expression.
 */
public interface ExpressionColumn extends RequestColumn {
}
