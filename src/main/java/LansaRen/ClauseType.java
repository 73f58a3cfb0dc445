package LansaRen;

/**
 * The clause of a statement a part the API cannot do comes from.
 */
public enum ClauseType {
    Where, OrderBy
}
