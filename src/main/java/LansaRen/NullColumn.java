package LansaRen;

/**
 * A select-list column given as NULL.
 */
public interface NullColumn extends RequestColumn {
}
