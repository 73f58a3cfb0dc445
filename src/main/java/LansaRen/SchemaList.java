/*
 * Holds the schemas a connection lists and finds one by catalog and schema name, both compared
 * through StringUtils.equalsIgnoreCase.
 */
package LansaRen;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Schema entries, found by catalog and schema name without regard to case.
 */
public class SchemaList extends ArrayList<SchemaEntry> {
    public SchemaList(SchemaEntry[] entries) {
        super(Arrays.asList(entries));
    }

    /**
     * Returns the position of the first match, or -1 when no entry matches.
     */
    public int indexOf(String catalog, String schema) {
        for (int i = 0; i < size(); i++) {
            if (StringUtils.equalsIgnoreCase(get(i).getCatalogName(), catalog) && StringUtils.equalsIgnoreCase(get(i).getSchemaName(), schema)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Typed as SchemaEntry[] so callers need no cast.
     */
    @Override
    public SchemaEntry[] toArray() {
        return toArray(new SchemaEntry[0]);
    }
}
