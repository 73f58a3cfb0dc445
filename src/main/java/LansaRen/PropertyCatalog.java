package LansaRen;

/**
 * The columns an object has, by name.
 */
public interface PropertyCatalog {
    PropertyDefinition getProperty(String name);

    PropertyDefinition[] getProperties();
}
