/*
 * Holds a script call's named values as lists of strings, with child scopes, namespace prefixes
 * and declared parameter names kept apart. Lookups that are not exact go through key, which finds
 * a held name that differs only in case, so a write reuses the held spelling instead of adding a
 * second entry. Every setter (set, add, put, setAttribute) routes through setValue, which reads a
 * trailing "#" or "#n" to append or to set one position. Reads hand back copies of the held lists.
 */
package LansaRen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * The named values of a script call's scopes and items, in the order they were first set. A name
 * written "a#" adds a value to a, and "a#n" sets a's n-th value (from 1).
 */
public class ScopeData extends SessionData implements DataItem, ItemElement {
    /**
     * A LinkedHashMap keeps names in the order first set, and replacing a name's list keeps its
     * place; getNames, getAll and findAll follow that order.
     */
    private final LinkedHashMap<String, Vector<String>> values = new LinkedHashMap<String, Vector<String>>();
    /**
     * Keyed by the name as given when exact, otherwise lower-cased, so "Row" and "ROW" share one
     * child when not exact.
     */
    private final HashMap<String, SessionData> children = new HashMap<String, SessionData>();
    private final HashMap<String, String> namespaces = new HashMap<String, String>();
    private final HashSet<String> declared = new HashSet<String>();

    /** The name as it is held: without exact, a held name that differs only in case. */
    private String key(String name, boolean exact) {
        // For example, with "Name" held, key("NAME", false) scans the held names and returns
        // "Name"; an exact lookup or a name held as given skips the scan.
        if (!exact && !values.containsKey(name)) {
            for (String held : values.keySet()) {
                if (held.equalsIgnoreCase(name)) {
                    return held;
                }
            }
        }
        return name;
    }

    private Vector<String> list(String name) {
        // Creates an empty list on first use, so append, insert and indexed writes always have a
        // list to change.
        return values.computeIfAbsent(key(name, false), k -> new Vector<String>());
    }

    @Override
    public void setValue(String name, String value) {
        // Only the last "#" counts, so a name with an earlier "#" keeps it as part of the name.
        int hash = name.lastIndexOf('#');
        if (value == null) {
            remove(name);
        } else if (hash < 0) {
            putAll(name, new Vector<String>(java.util.List.of(value)));
        } else if (hash == name.length() - 1) {
            append(name.substring(0, hash), value);
        } else {
            // For example, with tag holding ["a"], setting "tag#3" to "x" pads with "" to size 3
            // and gives ["a", "", "x"]; a suffix that is not a number makes parseInt throw
            // NumberFormatException.
            Vector<String> list = list(name.substring(0, hash));
            int n = Integer.parseInt(name.substring(hash + 1));
            while (list.size() < n) {
                list.add("");
            }
            list.set(n - 1, value);
        }
    }

    public void set(String name, String value) {
        setValue(name, value);
    }

    public void add(String name, String value) {
        setValue(name, value);
    }

    @Override
    public void put(String name, String value) {
        setValue(name, value);
    }

    @Override
    public void setAttribute(String name, String value) {
        setValue(name, value);
    }

    public void putDefault(String name, String value) {
        // Also sets when the name holds an empty list, since get then returns null.
        if (get(name) == null) {
            setValue(name, value);
        }
    }

    @Override
    public void append(String name, String value) {
        list(name).add(value);
    }

    @Override
    public void insert(String name, String value) {
        list(name).add(0, value);
    }

    @Override
    public void putAll(String name, Vector values) {
        // Stores a copy, so later changes to the caller's vector do not reach the held values.
        this.values.put(key(name, false), new Vector<String>(values));
    }

    @Override
    public void remove(String name) {
        values.remove(key(name, false));
    }

    @Override
    public void clear() {
        // Namespaces and declared names are kept.
        values.clear();
        children.clear();
    }

    @Override
    public void merge(SessionData other) {
        for (Object name : other.getNames()) {
            // Only names this scope lacks (compared without case) are taken, each with all of the
            // other's values read exactly.
            if (getValues((String) name, false) == null) {
                putAll((String) name, other.getValues((String) name, true));
            }
        }
    }

    @Override
    public void copyFrom(SessionData other, boolean withChildren) {
        // Values are cleared first so merge takes every name of the other; children are replaced
        // only with withChildren and a ScopeData source, and then both scopes hold the same child
        // objects.
        values.clear();
        merge(other);
        if (withChildren && other instanceof ScopeData) {
            children.clear();
            children.putAll(((ScopeData) other).children);
        }
    }

    @Override
    public SessionData getChild(String name, boolean exact) {
        return children.computeIfAbsent(exact ? name : name.toLowerCase(), k -> new ScopeData());
    }

    @Override
    public Vector getValues(String name, boolean exact) {
        Vector<String> list = values.get(key(name, exact));
        // A copy, so callers cannot change the held list through it.
        return list == null ? null : new Vector<String>(list);
    }

    public Vector find(String name, boolean exact) {
        return getValues(name, exact);
    }

    @Override
    public String getString(String name, boolean exact) {
        Vector<String> list = values.get(key(name, exact));
        // A missing name and a name with an empty list both give null.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    @Override
    public String get(String name) {
        return getString(name, false);
    }

    @Override
    public String getRequired(String name, boolean exact) {
        String value = getString(name, exact);
        if (value == null) {
            throw new ApiException("rsb:required", "The attribute '" + name + "' is required.");
        }
        return value;
    }

    @Override
    public String getIndexed(String name, boolean exact, int index) {
        Vector list = getValues(name, exact);
        return list == null || index >= list.size() ? null : (String) list.get(index);
    }

    @Override
    public int getInt(String name, boolean exact) {
        String value = getRequired(name, exact);
        try {
            // The value is trimmed first, so " 42 " reads as 42; a missing name fails earlier in
            // getRequired with "rsb:required".
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiException("rsb:type", "The attribute '" + name + "' is not a number: " + value);
        }
    }

    @Override
    public boolean contains(String name, String value) {
        Vector list = getValues(name, false);
        // The name matches without case but the value must be equal exactly.
        return list != null && list.contains(value);
    }

    @Override
    public ArrayList getNames() {
        return new ArrayList<String>(values.keySet());
    }

    public Vector findNames(String pattern) {
        return names(pattern, false);
    }

    public Vector getNames(String pattern) {
        return findNames(pattern);
    }

    private Vector<String> names(String pattern, boolean exact) {
        Vector<String> found = new Vector<String>();
        for (String name : values.keySet()) {
            // Without exact, name and pattern are both lower-cased before the glob match.
            if (exact ? GlobMatcher.matches(name, pattern) : GlobMatcher.matches(name.toLowerCase(), pattern.toLowerCase())) {
                found.add(name);
            }
        }
        return found;
    }

    @Override
    public Vector findAll(String pattern, boolean exact) {
        Vector<String> found = new Vector<String>();
        for (String name : names(pattern, exact)) {
            // The values of each matching name are added in the order the names were first set.
            found.addAll(values.get(name));
        }
        return found;
    }

    @Override
    public HashMap getAll() {
        HashMap<String, String> all = new HashMap<String, String>();
        for (String name : values.keySet()) {
            all.put(name, get(name));
        }
        return all;
    }

    public HashMap getNamespaces() {
        return namespaces;
    }

    public String resolvePrefix(String prefix) {
        return namespaces.get(prefix);
    }

    /**
     * Declares a parameter of this scope; "*" declares every name.
     */
    public void declare(String name) {
        declared.add(name);
    }

    boolean isDeclared(String name) {
        // Once "*" is declared, every name counts as declared.
        return declared.contains("*") || declared.contains(name);
    }
}
