/*
 * Checks that DataStore's set methods find tables and fields only through the lookups a subclass
 * supplies. They write the value into the field they find, and do nothing when a table or field
 * name is not found.
 */
package LansaRen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class DataStoreTest {
    /** The caller's store: tables and fields kept by name. */
    static class MapStore extends DataStore {
        /**
         * Insertion-ordered maps keyed by each object's own name, so a later add with the same
         * name replaces the earlier one.
         */
        final Map<String, DataTable> tables = new LinkedHashMap<>();
        final Map<String, DataField> fields = new LinkedHashMap<>();

        @Override
        public void addTable(DataTable table) {
            tables.put(table.getName(), table);
        }

        @Override
        public String[] getTableNames() {
            return tables.keySet().toArray(new String[0]);
        }

        @Override
        public DataTable getTable(String tableName) {
            return tables.get(tableName);
        }

        @Override
        public String[] listTableNames() {
            return getTableNames();
        }

        @Override
        public void addField(DataField field) {
            fields.put(field.getName(), field);
        }

        @Override
        public DataField getField(String fieldName) {
            return fields.get(fieldName);
        }
    }

    @Test
    void settersWriteThroughTheSubclassLookupsAndSkipWhatIsMissing() throws Exception {
        MapStore store = new MapStore();
        DataField count = new DataField("Count");
        store.addTable(new DataTable("Orders", count));
        DataField total = new DataField("Total");
        store.addField(total);

        store.setTableInt("Orders", "Count", 3);
        assertEquals(new DataValue(3), count.getValue());
        // Neither a missing field in a known table nor a missing table throws, and Count keeps its
        // 3.
        store.setTableValue("Orders", "Missing", new DataValue("x"));
        store.setTableInt("Missing", "Count", 4);
        assertEquals(new DataValue(3), count.getValue());

        store.setFieldInt("Total", 7);
        assertEquals(new DataValue(7), total.getValue());
        store.setFieldValue("Missing", new DataValue(8));
        // A text value replaces the number 7 as it stands.
        store.setFieldValue("Total", new DataValue("seven"));
        assertEquals(new DataValue("seven"), total.getValue());
    }
}
