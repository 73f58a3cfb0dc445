/*
 * Carries the value a statement gives for a column, with that column's definition; whether it is
 * one value or an IN list depends only on whether values is set.
 */
package LansaRen;

/**
 * A value a statement gives for a column: one value, or a list of them (IN).
 */
public class PropertyValue implements ValueHolder {
    public String value;
    private String[] values;
    public PropertyDefinition definition;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    public FilterBuilder.ValueKind getValueKind() {
        // Any non-null values array, even an empty one, makes this LIST, whatever value holds.
        return values != null ? FilterBuilder.ValueKind.LIST : FilterBuilder.ValueKind.SINGLE;
    }

    public PropertyDefinition getDefinition() {
        return definition;
    }

    public void setDefinition(PropertyDefinition definition) {
        this.definition = definition;
    }

    /**
     * Another name for setDefinition.
     */
    public void setProperty(PropertyDefinition definition) {
        setDefinition(definition);
    }
}
