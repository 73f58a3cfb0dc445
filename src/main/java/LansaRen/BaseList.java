package LansaRen;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of entries kept in the order they were added.
 */
class BaseList {
    protected final List<Object> items = new ArrayList<>();

    public void add(Object item) {
        items.add(item);
    }
}
