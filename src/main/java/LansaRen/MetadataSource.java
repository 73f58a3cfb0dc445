package LansaRen;

/**
 * The connection whose tables and columns a cursor's rows come from.
 */
public interface MetadataSource {
}
