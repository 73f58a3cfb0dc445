package LansaRen;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns a table has, by name without regard to case.
 */
public class PropertyCatalog {
    private final String tableName;
    private final List<PropertyDefinition> properties = new ArrayList<PropertyDefinition>();

    public PropertyCatalog() {
        this(null);
    }

    public PropertyCatalog(String tableName) {
        this.tableName = tableName;
    }

    public void add(PropertyDefinition property) {
        properties.add(property);
    }

    /**
     * The column of that name, or null.
     */
    public PropertyDefinition getProperty(String name) {
        for (PropertyDefinition p : properties) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    /**
     * The column of that name; a name the table does not have is an error.
     */
    public PropertyDefinition require(String name) throws ApiException {
        PropertyDefinition property = getProperty(name);
        if (property == null) {
            throw ErrorFactory.create("500", "Column '{0}' does not exist in table '{1}'.", name, tableName);
        }
        return property;
    }

    public PropertyDefinition[] getProperties() {
        return properties.toArray(new PropertyDefinition[0]);
    }
}
