package LansaRen;

/**
 * A catalog a connection lists; JDBC lists no remarks of a catalog, so the remarks given are not kept.
 */
public class CatalogEntry {
    private final String name;

    public CatalogEntry(String name, String remarks) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
