package LansaRen;

import java.sql.JDBCType;

/**
 * Reads the rows of the cursor it is opened over, each value as its column's type (int, long,
 * double, decimal, boolean, date, datetime or text). A value that does not read as its type is an
 * error, unless IgnoreTypeErrors lists the type; it is then null.
 */
class TypedRecordStream extends AbstractDelegatingStream {
    TypedRecordStream(CursorFactory config, CursorOptions options, PropertyDefinition[] fields) throws Exception {
        super(config, options);
        this.fields = fields;
        buildFieldHandlers();
    }

    @Override
    public Object getValue(int column) throws Exception {
        Object value = delegate.getValue(column);
        if (value == null) {
            return null;
        }
        try {
            return fieldHandlers[column].read(value.toString());
        } catch (Exception e) {
            int type = fields[column].getType();
            if (isIgnoredType(type)) {
                return null;
            }
            throw ErrorFactory.create("500", "The value {0} of column {1} is not a valid {2}.",
                hideCustomerData ? "(hidden)" : "'" + value + "'", fields[column].getLabel(), JDBCType.valueOf(type).getName());
        }
    }
}
