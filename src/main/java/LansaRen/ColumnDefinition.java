package LansaRen;

/**
 * A column an operation returns: its name, the alias it is selected under (empty for none) and
 * its type.
 */
public class ColumnDefinition {
    public final String name;
    public final String alias;
    public final String type;

    public ColumnDefinition(String name, String alias, String type) {
        this.name = name;
        this.alias = alias;
        this.type = type;
    }
}
