/*
 * Keeps catalog entries in list order; indexOf returns the position of the first entry whose name
 * StringUtils.equalsIgnoreCase matches, or -1, and toArray gives a typed array.
 */
package LansaRen;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Catalog entries, found by name without regard to case.
 */
public class CatalogList extends ArrayList<CatalogEntry> {
    public CatalogList() {
    }

    public CatalogList(CatalogEntry[] entries) {
        super(Arrays.asList(entries));
    }

    public int indexOf(String name) {
        for (int i = 0; i < size(); i++) {
            if (StringUtils.equalsIgnoreCase(get(i).getName(), name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public CatalogEntry[] toArray() {
        return toArray(new CatalogEntry[0]);
    }
}
