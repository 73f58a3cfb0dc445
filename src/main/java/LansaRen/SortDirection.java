package LansaRen;

/**
 * The order of an ORDER BY column.
 */
public enum SortDirection {
    Asc, Desc
}
