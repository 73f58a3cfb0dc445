/*
 * Picks a FieldHandler by the column's SQL type, so each text value can be parsed into the
 * matching Java value; a type not listed passes the text through unchanged.
 */
package LansaRen;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * The handlers of the columns that are not dates or times: whole numbers, decimals, doubles,
 * booleans (true/false, 1/0) and text.
 */
public class DefaultFieldHandlers {
    public static FieldHandler create(CursorFactory config, PropertyDefinition field) {
        switch (field.getType()) {
            // Each numeric parser trims first, so " 42 " reads as 42; text that is not a number
            // throws NumberFormatException out of read.
            case Types.SMALLINT: return text -> Short.valueOf(text.trim());
            case Types.INTEGER: return text -> Integer.valueOf(text.trim());
            case Types.BIGINT: return text -> Long.valueOf(text.trim());
            case Types.DOUBLE: return text -> Double.valueOf(text.trim());
            case Types.DECIMAL: return text -> new BigDecimal(text.trim());
            case Types.BOOLEAN:
                return text -> {
                    String t = text.trim().toLowerCase();
                    // Only these four spellings are accepted after trimming and lowercasing: "
                    // TRUE " gives true and "0" gives false, while "yes" throws.
                    if (t.equals("true") || t.equals("1") || t.equals("false") || t.equals("0")) {
                        return t.equals("true") || t.equals("1");
                    }
                    throw new IllegalArgumentException("not a boolean");
                };
            default: return text -> text;
        }
    }
}
