package LansaRen;

/**
 * Where a result's rows come from.
 */
public interface CursorSource {
    String getTableName();
}
