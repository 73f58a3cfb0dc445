package LansaRen;

import java.util.Vector;

/**
 * An input or output item as a map element copies between them.
 */
public interface DataItem {
    /**
     * The names the glob pattern matches.
     */
    Vector findNames(String pattern);

    Vector getValues(String name, boolean exact);

    void setValue(String name, String value);
}
