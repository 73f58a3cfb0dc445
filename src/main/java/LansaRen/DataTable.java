package LansaRen;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named table of fields. Writing to a field it does not hold has no effect.
 */
public class DataTable {
    private final String name;
    private final Map<String, DataField> fields = new LinkedHashMap<>();

    public DataTable(String name, DataField... fields) {
        this.name = name;
        for (DataField field : fields)
            this.fields.put(field.getName(), field);
    }

    public String getName() {
        return name;
    }

    public void setValue(String fieldName, DataValue value) {
        DataField field = fields.get(fieldName);
        if (field != null)
            field.setValue(value);
    }

    public void setInt(String fieldName, int value) {
        setValue(fieldName, new DataValue(value));
    }
}
