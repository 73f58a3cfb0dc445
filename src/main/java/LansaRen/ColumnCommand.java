/*
 * Holds one column assignment of a statement: its name, value, comparison and property definition
 * from the constructor, plus a request-body path set separately.
 */
package LansaRen;

/**
 * A value a statement writes to a column, and the path in the request body it goes to.
 */
public class ColumnCommand {
    private String name;
    private String value;
    private ComparisonOperator operator;
    private PropertyDefinition definition;
    /**
     * Neither constructor sets this, so it stays null until setPath is called.
     */
    private String path;

    /**
     * Leaves every field null, for filling through the setters.
     */
    public ColumnCommand() {
    }

    public ColumnCommand(String name, String value, ComparisonOperator operator, PropertyDefinition definition) {
        this.name = name;
        this.value = value;
        this.operator = operator;
        this.definition = definition;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public PropertyDefinition getDefinition() {
        return definition;
    }

    public void setDefinition(PropertyDefinition definition) {
        this.definition = definition;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
