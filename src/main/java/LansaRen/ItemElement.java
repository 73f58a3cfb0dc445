package LansaRen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * An item or channel as the RSS writer reads it, with the namespaces its names' prefixes stand for.
 */
public interface ItemElement {
    Vector find(String name, boolean exact);

    Vector getNames(String pattern);

    ArrayList getNames();

    Vector getValues(String name, boolean exact);

    HashMap getNamespaces();

    String getString(String name, boolean exact);

    void put(String name, String value) throws ApiException;

    /**
     * Sets the value unless the name holds one already.
     */
    void putDefault(String name, String value);

    /**
     * Sets the value; null removes the name.
     */
    void set(String name, String value);

    /**
     * The namespace the prefix stands for, or null.
     */
    String resolvePrefix(String prefix);
}
