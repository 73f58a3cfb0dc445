package LansaRen;

import java.util.HashMap;
import java.util.Vector;

/**
 * A row as a cursor reads it: by position (indexed) or by name through its properties.
 */
public interface RowAccessor {
    boolean isIndexed();

    Vector<String> getValues();

    /**
     * Each column name (lower case) with its position.
     */
    HashMap<String, Integer> getColumnIndexes();

    PropertyGroup getProperties();
}
