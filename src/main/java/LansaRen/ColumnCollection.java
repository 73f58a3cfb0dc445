package LansaRen;

import java.util.ArrayList;

/**
 * The columns (or other parts) of a statement, in order.
 */
public class ColumnCollection<T> extends ArrayList<T> {
}
