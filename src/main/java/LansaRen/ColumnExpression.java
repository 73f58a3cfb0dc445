package LansaRen;

/**
 * An expression naming a column or holding a value.
 */
public interface ColumnExpression {
    Object getValue();
}
