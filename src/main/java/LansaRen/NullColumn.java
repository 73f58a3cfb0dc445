/*
 * A column reference named NULL that always evaluates to null and reports VARCHAR as its type.
 */
package LansaRen;

import java.sql.Types;
import java.util.List;

/**
 * NULL, in a select list or compared with IS.
 */
public class NullColumn extends ColumnReference {
    public NullColumn() {
        super(null, "NULL");
    }

    @Override
    public int getSqlType(PropertyCatalog catalog) {
        return Types.VARCHAR;
    }

    @Override
    public Object evaluate(TypedRow row) {
        return null;
    }

    /**
     * Adds no columns, so conditionsOn never passes a condition that holds only NULL on to the
     * API.
     */
    @Override
    public void collectColumns(List<ColumnReference> columns) {
    }
}
