package LansaRen;

/**
 * A select-list column given as a constant or a function call.
 */
public interface ConstantColumn extends RequestColumn {
}
