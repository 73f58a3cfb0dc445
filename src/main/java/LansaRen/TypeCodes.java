package LansaRen;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * java.sql.Types codes by name, and the datatype a PropertyDefinition gives for a code.
 */
public class TypeCodes {
    /**
     * A code as a number ("4") or a JDBC type name ("INTEGER", without regard to case).
     */
    public static int parseCode(String code) {
        String trimmed = code.trim();
        return trimmed.matches("-?\\d+") ? Integer.parseInt(trimmed) : JDBCType.valueOf(trimmed.toUpperCase()).getVendorTypeNumber();
    }

    public static String toDataType(int code) {
        switch (code) {
            case Types.TINYINT: case Types.SMALLINT: return "short";
            case Types.INTEGER: return "int";
            case Types.BIGINT: return "long";
            case Types.NUMERIC: case Types.DECIMAL: return "decimal";
            case Types.REAL: case Types.FLOAT: case Types.DOUBLE: return "double";
            case Types.BOOLEAN: return "boolean";
            case Types.DATE: return "date";
            case Types.TIMESTAMP: return "datetime";
            default: return "string";
        }
    }
}
