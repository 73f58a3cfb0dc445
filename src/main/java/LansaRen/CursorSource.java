package LansaRen;

/**
 * Where a result's rows come from: the table (null for a result the driver computed) and its name.
 */
public interface CursorSource {
    String getTableName();

    TableReference getTable();
}
