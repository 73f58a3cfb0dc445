package LansaRen;

/**
 * A named field of a DataStore or DataTable, holding one value.
 */
public class DataField {
    private final String name;
    private DataValue value;

    public DataField(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DataValue getValue() {
        return value;
    }

    public void setValue(DataValue value) {
        this.value = value;
    }

    public void setInt(int value) {
        setValue(new DataValue(value));
    }
}
