package LansaRen;

/**
 * A column of a statement's select list: its name and the expression it is read from.
 */
public interface RequestColumn {
    String getName();

    Object getExpression();
}
