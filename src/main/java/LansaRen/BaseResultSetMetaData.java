/*
 * Describes the columns of one result from its PropertyDefinition array and the CursorSource it
 * came from. Each per-column method first passes its 1-based index through column, which throws
 * SQLException when the index is out of range. Names, labels, types, sizes and nullability come
 * from the definition; table and schema come from the source, and the catalog from a
 * CatalogNameResolver. The remaining flags throw through BaseConnection.unsupported.
 */
package LansaRen;

import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

/**
 * The columns of a result: names, labels and types from their PropertyDefinitions, the table from
 * the result's source, the catalog as CatalogNameResolver gives it.
 */
public class BaseResultSetMetaData implements ResultSetMetaData {
    private final BaseConnection connection;
    private final PropertyDefinition[] columns;
    private final CursorSource source;

    public BaseResultSetMetaData(BaseConnection connection, PropertyDefinition[] columns, CursorSource source) throws SQLException {
        this.connection = connection;
        this.columns = columns;
        this.source = source;
    }

    private PropertyDefinition column(int index) throws SQLException {
        // Converts JDBC's 1-based index. With three columns, 1 gives columns[0], while 0 or 4
        // throws, for example "Column index 4 is out of range 1..3."
        if (index < 1 || index > columns.length) {
            throw new SQLException("Column index " + index + " is out of range 1.." + columns.length + ".");
        }
        return columns[index - 1];
    }

    public int getColumnCount() {
        return columns.length;
    }

    public String getColumnName(int column) throws SQLException {
        return column(column).getName();
    }

    public String getColumnLabel(int column) throws SQLException {
        return column(column).getLabel();
    }

    public int getColumnType(int column) throws SQLException {
        return column(column).getSqlType();
    }

    public String getColumnTypeName(int column) throws SQLException {
        // The name is JDBCType's name for the code. A code unknown to JDBCType makes valueOf throw
        // IllegalArgumentException, not SQLException.
        return JDBCType.valueOf(getColumnType(column)).getName();
    }

    public String getColumnClassName(int column) throws SQLException {
        // Codes outside these eight, such as VARCHAR or FLOAT, report String.
        switch (getColumnType(column)) {
            case Types.INTEGER: return Integer.class.getName();
            case Types.SMALLINT: return Short.class.getName();
            case Types.BIGINT: return Long.class.getName();
            case Types.DOUBLE: return Double.class.getName();
            case Types.DECIMAL: return java.math.BigDecimal.class.getName();
            case Types.BOOLEAN: return Boolean.class.getName();
            case Types.DATE: return java.sql.Date.class.getName();
            case Types.TIMESTAMP: return java.sql.Timestamp.class.getName();
            default: return String.class.getName();
        }
    }

    public String getTableName(int column) throws SQLException {
        // The call only checks the index; every column reports the same table name, taken from the
        // source.
        column(column);
        return source.getTableName();
    }

    /**
     * These flags all throw; the message names the method, for example "isSigned is not
     * supported."
     */
    public boolean isAutoIncrement(int column) throws SQLException { throw BaseConnection.unsupported(); }
    public boolean isCaseSensitive(int column) throws SQLException { throw BaseConnection.unsupported(); }
    public boolean isSearchable(int column) throws SQLException { throw BaseConnection.unsupported(); }
    public boolean isCurrency(int column) throws SQLException { throw BaseConnection.unsupported(); }
    public int isNullable(int column) throws SQLException { return column(column).isNullable() ? columnNullable : columnNoNulls; }
    public boolean isSigned(int column) throws SQLException { throw BaseConnection.unsupported(); }
    /**
     * The display size is the precision, so it is 0 where the definition has no size.
     */
    public int getColumnDisplaySize(int column) throws SQLException { return getPrecision(column); }
    public String getSchemaName(int column) throws SQLException {
        column(column);
        // null when the source has no table.
        return source.getTable() == null ? null : source.getTable().getSchema();
    }
    /**
     * The column's size (a decimal's precision) and, below, its scale, as getColumns gives them; 0 where its definition has none.
     */
    public int getPrecision(int column) throws SQLException { return Objects.requireNonNullElse(column(column).getSize(), 0); }
    public int getScale(int column) throws SQLException { return Objects.requireNonNullElse(column(column).getScale(), 0); }
    public String getCatalogName(int column) throws SQLException {
        column(column);
        // The cast requires the source to be a StatementSource, or it throws ClassCastException. A
        // new resolver is built on each call.
        return new CatalogNameResolver(connection).withSource((StatementSource) source).resolveCatalog();
    }
    public boolean isReadOnly(int column) throws SQLException { throw BaseConnection.unsupported(); }
    public boolean isWritable(int column) throws SQLException { throw BaseConnection.unsupported(); }
    public boolean isDefinitelyWritable(int column) throws SQLException { throw BaseConnection.unsupported(); }
    public <T> T unwrap(Class<T> iface) throws SQLException { throw BaseConnection.unsupported(); }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { throw BaseConnection.unsupported(); }
}
