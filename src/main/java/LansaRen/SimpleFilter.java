package LansaRen;

/**
 * One comparison of a WHERE tree, such as Name = 'x'.
 */
public interface SimpleFilter extends FilterNode {
    ComparisonOperator getOperator();

    String getOperatorText();
}
