package LansaRen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

/**
 * A record of named values: a request's parameters, a row read from the API or a row written as
 * output. Names are matched without regard to case and keep the order they were first set in. A
 * name may hold several values (repeated elements), read by index.
 */
public class DataRecord implements DataEntry, RowAccessor {
    private final LinkedHashMap<String, ArrayList<String>> values = new LinkedHashMap<String, ArrayList<String>>();
    private DataRecord source;

    /**
     * The names in the order they were first set.
     */
    public List<String> names() {
        return new ArrayList<String>(values.keySet());
    }

    public String getValue(String name) {
        return getValue(name, 0);
    }

    public String getValue(String name, int index) {
        ArrayList<String> list = values.get(name.toLowerCase());
        return list == null || index >= list.size() ? null : list.get(index);
    }

    /**
     * The first value of the column at that position.
     */
    public String getValue(int column) {
        return column < 0 || column >= values.size() ? null : getValue(names().get(column));
    }

    public int getColumnIndex(String name) {
        return names().indexOf(name.toLowerCase());
    }

    public int getCount(String name) {
        ArrayList<String> list = values.get(name.toLowerCase());
        return list == null ? 0 : list.size();
    }

    public String getIndexedValue(String name, int index) {
        return getValue(name, index);
    }

    public String get(String name) {
        return getValue(name);
    }

    /**
     * Replaces every value held under the name.
     */
    public void setValue(String name, String value) {
        ArrayList<String> list = new ArrayList<String>();
        list.add(value);
        values.put(name.toLowerCase(), list);
    }

    /**
     * Sets the value at an index, filling the positions before it with nulls.
     */
    public void setValue(String name, int index, String value) {
        ArrayList<String> list = values.computeIfAbsent(name.toLowerCase(), k -> new ArrayList<String>());
        while (list.size() <= index) {
            list.add(null);
        }
        list.set(index, value);
    }

    /**
     * Appends a value after those already held under the name.
     */
    public void add(String name, String value) {
        setValue(name, getCount(name), value);
    }

    public void set(String name, String value) {
        setValue(name, value);
    }

    public void put(String name, String value) {
        setValue(name, value);
    }

    public void setParameter(String name, String value) {
        setValue(name, value);
    }

    /**
     * The record whose values fill the names this one does not set when it is written out.
     */
    public DataRecord getSource() {
        return source;
    }

    public void setSource(DataRecord source) {
        this.source = source;
    }

    /**
     * A record is read by name, not by position.
     */
    public boolean isIndexed() {
        return false;
    }

    public List<String> getColumns() {
        return names();
    }

    /**
     * The first value of each column, in order; setting one sets the record's value, and clearing
     * them clears the record.
     */
    public Vector<String> getValues() {
        List<String> names = names();
        Vector<String> result = new Vector<String>() {
            @Override
            public synchronized String set(int index, String value) {
                setValue(names.get(index), value);
                return super.set(index, value);
            }

            @Override
            public synchronized void clear() {
                values.clear();
                super.clear();
            }
        };
        for (String name : names) {
            result.add(getValue(name));
        }
        return result;
    }

    public HashMap<String, Integer> getColumnIndexes() {
        HashMap<String, Integer> indexes = new HashMap<String, Integer>();
        List<String> names = names();
        for (int i = 0; i < names.size(); i++) {
            indexes.put(names.get(i), i);
        }
        return indexes;
    }

    public PropertyGroup getProperties() {
        return new PropertyGroup(this);
    }
}
