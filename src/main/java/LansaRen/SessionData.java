package LansaRen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Named values a script call reads and writes: a session, an input or output item, the channel.
 * A name may hold several values. Where exact is false, names match without regard to case.
 */
public abstract class SessionData {
    public abstract void setValue(String name, String value);

    /**
     * Takes the other's values for the names this one does not hold.
     */
    public abstract void merge(SessionData other);

    public abstract void setAttribute(String name, String value) throws ApiException;

    public abstract void remove(String name) throws ApiException;

    public abstract void clear();

    /**
     * The child of that name, made when it is first asked for.
     */
    public abstract SessionData getChild(String name, boolean exact) throws ApiException;

    /**
     * Replaces every value with the other's, and the children too when withChildren is set.
     */
    public abstract void copyFrom(SessionData other, boolean withChildren) throws ApiException;

    /**
     * The first value, or an error when the name holds none.
     */
    public abstract String getRequired(String name, boolean exact) throws ApiException;

    /**
     * The value at that position (from 0), or null.
     */
    public abstract String getIndexed(String name, boolean exact, int index) throws ApiException;

    public abstract int getInt(String name, boolean exact) throws ApiException;

    public abstract Vector getValues(String name, boolean exact);

    public abstract String getString(String name, boolean exact);

    public abstract ArrayList getNames();

    public abstract String get(String name);

    /**
     * The first value of each name.
     */
    public abstract HashMap getAll();

    /**
     * The values of every name the glob pattern matches.
     */
    public abstract Vector findAll(String pattern, boolean exact);

    /**
     * Adds the value before those the name holds.
     */
    public abstract void insert(String name, String value) throws ApiException;

    public abstract boolean contains(String name, String value);

    public abstract void put(String name, String value) throws ApiException;

    /**
     * Adds the value after those the name holds.
     */
    public abstract void append(String name, String value);

    public abstract void putAll(String name, Vector values);

    public String getObject(String name) {
        return get(name);
    }
}
