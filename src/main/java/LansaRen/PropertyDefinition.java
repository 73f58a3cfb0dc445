package LansaRen;

import java.sql.Types;

/**
 * A column: its name, the label it is shown under, and its attributes (datatype, IsKey,
 * other:InternalName, ...).
 */
public class PropertyDefinition {
    private final String name;
    private final String label;
    private final DataRecord attributes = new DataRecord();

    public PropertyDefinition(String name, String label) {
        this.name = name;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getAttribute(String attribute) {
        return attributes.getValue(attribute);
    }

    public void setAttribute(String attribute, String value) {
        attributes.setValue(attribute, value);
    }

    public boolean isKey() {
        return StringUtils.toBoolean(getAttribute("IsKey"), false);
    }

    public boolean isIdentifier() {
        return isKey() && StringUtils.toBoolean(getAttribute("IsReadOnly"), false);
    }

    /**
     * The column's size: its ColumnSize, else its NumericPrecision; null when it has neither.
     */
    public Integer getSize() {
        return toInteger(StringUtils.defaultIfBlank(getAttribute("ColumnSize"), getAttribute("NumericPrecision")));
    }

    /**
     * The column's NumericScale; null when it has none.
     */
    public Integer getScale() {
        return toInteger(getAttribute("NumericScale"));
    }

    /**
     * Whether the column takes NULL: unless its IsNullable is false.
     */
    public boolean isNullable() {
        return !"false".equalsIgnoreCase(getAttribute("IsNullable"));
    }

    private static Integer toInteger(String value) {
        return StringUtils.isBlank(value) ? null : StringUtils.parseInt(value, 0);
    }

    /**
     * The column's type, as getSqlType gives it.
     */
    public int getType() {
        return getSqlType();
    }

    /**
     * The java.sql.Types code of the datatype attribute; text for a type it does not know.
     */
    public int getSqlType() {
        String type = getAttribute("datatype");
        switch (type == null ? "" : type.toLowerCase()) {
            case "int": case "int32": case "integer": return Types.INTEGER;
            case "long": case "int64": return Types.BIGINT;
            case "short": return Types.SMALLINT;
            case "double": return Types.DOUBLE;
            case "decimal": return Types.DECIMAL;
            case "boolean": case "bool": return Types.BOOLEAN;
            case "date": return Types.DATE;
            case "datetime": return Types.TIMESTAMP;
            default: return Types.VARCHAR;
        }
    }
}
