package LansaRen;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of entries, in order.
 */
class BaseList {
    protected final List<Object> items = new ArrayList<>();
}
