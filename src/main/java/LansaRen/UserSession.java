package LansaRen;

/**
 * A table or view as the engine knows it: where it is listed, its name and type, and the attributes
 * its metadata row gives (other:PrimaryKey, other:isdataextension, other:customerkey, ...).
 */
public class UserSession {
    private final String catalog;
    private final String schema;
    private final String name;
    private final String type;
    private final String description;
    private final DataRecord attributes;
    private final boolean readOnly;
    private final String prefix;

    public UserSession(String catalog, String schema, String name, String type, String description,
                       DataRecord attributes, boolean readOnly, String prefix) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.description = description;
        this.attributes = attributes != null ? attributes : new DataRecord();
        this.readOnly = readOnly;
        this.prefix = prefix;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getAttribute(String attribute) {
        return attributes.getValue(attribute);
    }

    public String getValue(String attribute) {
        return getAttribute(attribute);
    }

    public String getSetting(String attribute) {
        return getAttribute(attribute);
    }

    /**
     * The API object the table reads: a data extension's real name, or the table's own name.
     */
    public String getUserType() {
        return StringUtils.defaultIfBlank(getAttribute("other:dataextensionrealname"), name);
    }

    /**
     * The prefix the table's data extension is listed under.
     */
    public String getPrefix() {
        return prefix;
    }
}
