package LansaRen;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;

/**
 * A forward-only result over rows the driver computed (metadata, a query's or a procedure's
 * result), with values typed by their columns.
 */
public class BaseSPResultSet implements ResultSet {
    private final SPResultData data;
    private final BaseConnection connection;
    private int row = -1;
    private boolean closed;
    private boolean lastWasNull;

    public BaseSPResultSet(SPResultData data, BaseConnection connection) throws SQLException {
        this.data = data;
        this.connection = connection;
    }

    public boolean next() throws SQLException {
        checkOpen();
        if (row < data.getRows().size()) {
            row++;
        }
        return row < data.getRows().size();
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    private void checkOpen() throws SQLException {
        if (closed) {
            throw new SQLException("The result set is closed.");
        }
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        return connection.createResultSetMetaData(data.getColumns(), data);
    }

    public int findColumn(String label) throws SQLException {
        PropertyDefinition[] columns = data.getColumns();
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].getLabel().equalsIgnoreCase(label)) {
                return i + 1;
            }
        }
        throw new SQLException("The result has no column " + label + ".");
    }

    public boolean wasNull() {
        return lastWasNull;
    }

    public Object getObject(int column) throws SQLException {
        checkOpen();
        if (row < 0 || row >= data.getRows().size()) {
            throw new SQLException("The result set is not on a row.");
        }
        if (column < 1 || column > data.getColumns().length) {
            throw new SQLException("Column index " + column + " is out of range 1.." + data.getColumns().length + ".");
        }
        Object value = data.getRows().get(row)[column - 1];
        lastWasNull = value == null;
        return value;
    }

    public String getString(int column) throws SQLException {
        Object value = getObject(column);
        return value == null ? null : value.toString();
    }

    public int getInt(int column) throws SQLException {
        Object value = getObject(column);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            throw new SQLException("'" + value + "' is not an integer.");
        }
    }

    /**
     * A number column's value; null for SQL NULL.
     */
    public BigDecimal getBigDecimal(int column) throws SQLException {
        Object value = getObject(column);
        try {
            return value == null ? null : value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            throw new SQLException("'" + value + "' is not a number.");
        }
    }

    public long getLong(int column) throws SQLException {
        BigDecimal value = getBigDecimal(column);
        return value == null ? 0 : value.longValue();
    }

    public double getDouble(int column) throws SQLException {
        Object value = getObject(column);
        return value instanceof Double ? (Double) value : value == null ? 0 : getBigDecimal(column).doubleValue();
    }

    /**
     * true for a true value, a number other than 0, or the text true or 1.
     */
    public boolean getBoolean(int column) throws SQLException {
        Object value = getObject(column);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        return value != null && (value.toString().trim().equalsIgnoreCase("true") || value.toString().trim().equals("1"));
    }

    public Timestamp getTimestamp(int column) throws SQLException {
        Object value = getObject(column);
        if (value == null || value instanceof Timestamp) {
            return (Timestamp) value;
        }
        if (value instanceof Date) {
            return Timestamp.valueOf(((Date) value).toLocalDate().atStartOfDay());
        }
        try {
            return Timestamp.valueOf(SpecialFieldHandlers.dateTime(value.toString()));
        } catch (RuntimeException e) {
            throw new SQLException("'" + value + "' is not a date.");
        }
    }

    public Date getDate(int column) throws SQLException {
        Object value = getObject(column);
        return value == null || value instanceof Date ? (Date) value : Date.valueOf(getTimestamp(column).toLocalDateTime().toLocalDate());
    }

    public BigDecimal getBigDecimal(String label) throws SQLException {
        return getBigDecimal(findColumn(label));
    }

    public long getLong(String label) throws SQLException {
        return getLong(findColumn(label));
    }

    public double getDouble(String label) throws SQLException {
        return getDouble(findColumn(label));
    }

    public boolean getBoolean(String label) throws SQLException {
        return getBoolean(findColumn(label));
    }

    public Timestamp getTimestamp(String label) throws SQLException {
        return getTimestamp(findColumn(label));
    }

    public Date getDate(String label) throws SQLException {
        return getDate(findColumn(label));
    }

    public Object getObject(String label) throws SQLException {
        return getObject(findColumn(label));
    }

    public String getString(String label) throws SQLException {
        return getString(findColumn(label));
    }

    public int getInt(String label) throws SQLException {
        return getInt(findColumn(label));
    }

    public byte getByte(int p0) throws SQLException { throw BaseConnection.unsupported(); }
    public short getShort(int p0) throws SQLException { throw BaseConnection.unsupported(); }
    public float getFloat(int p0) throws SQLException { throw BaseConnection.unsupported(); }
    public BigDecimal getBigDecimal(int p0, int p1) throws SQLException { throw BaseConnection.unsupported(); }
    public byte[] getBytes(int p0) throws SQLException { throw BaseConnection.unsupported(); }
    public Time getTime(int p0) throws SQLException { throw BaseConnection.unsupported(); }
    public InputStream getAsciiStream(int p0) throws SQLException { throw BaseConnection.unsupported(); }
    public InputStream getUnicodeStream(int p0) throws SQLException { throw BaseConnection.unsupported(); }
    public InputStream getBinaryStream(int p0) throws SQLException { throw BaseConnection.unsupported(); }
    public byte getByte(String p0) throws SQLException { throw BaseConnection.unsupported(); }
    public short getShort(String p0) throws SQLException { throw BaseConnection.unsupported(); }
    public float getFloat(String p0) throws SQLException { throw BaseConnection.unsupported(); }
    public BigDecimal getBigDecimal(String p0, int p1) throws SQLException { throw BaseConnection.unsupported(); }
    public byte[] getBytes(String p0) throws SQLException { throw BaseConnection.unsupported(); }
    public Time getTime(String p0) throws SQLException { throw BaseConnection.unsupported(); }
    public InputStream getAsciiStream(String p0) throws SQLException { throw BaseConnection.unsupported(); }
    public InputStream getUnicodeStream(String p0) throws SQLException { throw BaseConnection.unsupported(); }
    public InputStream getBinaryStream(String p0) throws SQLException { throw BaseConnection.unsupported(); }
    public SQLWarning getWarnings() throws SQLException { throw BaseConnection.unsupported(); }
    public void clearWarnings() throws SQLException { throw BaseConnection.unsupported(); }
    public String getCursorName() throws SQLException { throw BaseConnection.unsupported(); }
    public Reader getCharacterStream(int p0) throws SQLException { throw BaseConnection.unsupported(); }
    public Reader getCharacterStream(String p0) throws SQLException { throw BaseConnection.unsupported(); }
    public boolean isBeforeFirst() throws SQLException { throw BaseConnection.unsupported(); }
    public boolean isAfterLast() throws SQLException { throw BaseConnection.unsupported(); }
    public boolean isFirst() throws SQLException { throw BaseConnection.unsupported(); }
    public boolean isLast() throws SQLException { throw BaseConnection.unsupported(); }
    public void beforeFirst() throws SQLException { throw BaseConnection.unsupported(); }
    public void afterLast() throws SQLException { throw BaseConnection.unsupported(); }
    public boolean first() throws SQLException { throw BaseConnection.unsupported(); }
    public boolean last() throws SQLException { throw BaseConnection.unsupported(); }
    public int getRow() throws SQLException { throw BaseConnection.unsupported(); }
    public boolean absolute(int p0) throws SQLException { throw BaseConnection.unsupported(); }
    public boolean relative(int p0) throws SQLException { throw BaseConnection.unsupported(); }
    public boolean previous() throws SQLException { throw BaseConnection.unsupported(); }
    public void setFetchDirection(int p0) throws SQLException { throw BaseConnection.unsupported(); }
    public int getFetchDirection() throws SQLException { throw BaseConnection.unsupported(); }
    public void setFetchSize(int p0) throws SQLException { throw BaseConnection.unsupported(); }
    public int getFetchSize() throws SQLException { throw BaseConnection.unsupported(); }
    public int getType() throws SQLException { throw BaseConnection.unsupported(); }
    public int getConcurrency() throws SQLException { throw BaseConnection.unsupported(); }
    public boolean rowUpdated() throws SQLException { throw BaseConnection.unsupported(); }
    public boolean rowInserted() throws SQLException { throw BaseConnection.unsupported(); }
    public boolean rowDeleted() throws SQLException { throw BaseConnection.unsupported(); }
    public void updateNull(int p0) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBoolean(int p0, boolean p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateByte(int p0, byte p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateShort(int p0, short p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateInt(int p0, int p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateLong(int p0, long p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateFloat(int p0, float p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateDouble(int p0, double p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBigDecimal(int p0, BigDecimal p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateString(int p0, String p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBytes(int p0, byte[] p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateDate(int p0, Date p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateTime(int p0, Time p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateTimestamp(int p0, Timestamp p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateAsciiStream(int p0, InputStream p1, int p2) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBinaryStream(int p0, InputStream p1, int p2) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateCharacterStream(int p0, Reader p1, int p2) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateObject(int p0, Object p1, int p2) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateObject(int p0, Object p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateNull(String p0) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBoolean(String p0, boolean p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateByte(String p0, byte p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateShort(String p0, short p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateInt(String p0, int p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateLong(String p0, long p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateFloat(String p0, float p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateDouble(String p0, double p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBigDecimal(String p0, BigDecimal p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateString(String p0, String p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBytes(String p0, byte[] p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateDate(String p0, Date p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateTime(String p0, Time p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateTimestamp(String p0, Timestamp p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateAsciiStream(String p0, InputStream p1, int p2) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBinaryStream(String p0, InputStream p1, int p2) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateCharacterStream(String p0, Reader p1, int p2) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateObject(String p0, Object p1, int p2) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateObject(String p0, Object p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void insertRow() throws SQLException { throw BaseConnection.unsupported(); }
    public void updateRow() throws SQLException { throw BaseConnection.unsupported(); }
    public void deleteRow() throws SQLException { throw BaseConnection.unsupported(); }
    public void refreshRow() throws SQLException { throw BaseConnection.unsupported(); }
    public void cancelRowUpdates() throws SQLException { throw BaseConnection.unsupported(); }
    public void moveToInsertRow() throws SQLException { throw BaseConnection.unsupported(); }
    public void moveToCurrentRow() throws SQLException { throw BaseConnection.unsupported(); }
    public Statement getStatement() throws SQLException { throw BaseConnection.unsupported(); }
    public Object getObject(int p0, Map<String, Class<?>> p1) throws SQLException { throw BaseConnection.unsupported(); }
    public Ref getRef(int p0) throws SQLException { throw BaseConnection.unsupported(); }
    public Blob getBlob(int p0) throws SQLException { throw BaseConnection.unsupported(); }
    public Clob getClob(int p0) throws SQLException { throw BaseConnection.unsupported(); }
    public Array getArray(int p0) throws SQLException { throw BaseConnection.unsupported(); }
    public Object getObject(String p0, Map<String, Class<?>> p1) throws SQLException { throw BaseConnection.unsupported(); }
    public Ref getRef(String p0) throws SQLException { throw BaseConnection.unsupported(); }
    public Blob getBlob(String p0) throws SQLException { throw BaseConnection.unsupported(); }
    public Clob getClob(String p0) throws SQLException { throw BaseConnection.unsupported(); }
    public Array getArray(String p0) throws SQLException { throw BaseConnection.unsupported(); }
    public Date getDate(int p0, Calendar p1) throws SQLException { throw BaseConnection.unsupported(); }
    public Date getDate(String p0, Calendar p1) throws SQLException { throw BaseConnection.unsupported(); }
    public Time getTime(int p0, Calendar p1) throws SQLException { throw BaseConnection.unsupported(); }
    public Time getTime(String p0, Calendar p1) throws SQLException { throw BaseConnection.unsupported(); }
    public Timestamp getTimestamp(int p0, Calendar p1) throws SQLException { throw BaseConnection.unsupported(); }
    public Timestamp getTimestamp(String p0, Calendar p1) throws SQLException { throw BaseConnection.unsupported(); }
    public URL getURL(int p0) throws SQLException { throw BaseConnection.unsupported(); }
    public URL getURL(String p0) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateRef(int p0, Ref p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateRef(String p0, Ref p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBlob(int p0, Blob p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBlob(String p0, Blob p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateClob(int p0, Clob p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateClob(String p0, Clob p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateArray(int p0, Array p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateArray(String p0, Array p1) throws SQLException { throw BaseConnection.unsupported(); }
    public RowId getRowId(int p0) throws SQLException { throw BaseConnection.unsupported(); }
    public RowId getRowId(String p0) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateRowId(int p0, RowId p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateRowId(String p0, RowId p1) throws SQLException { throw BaseConnection.unsupported(); }
    public int getHoldability() throws SQLException { throw BaseConnection.unsupported(); }
    public void updateNString(int p0, String p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateNString(String p0, String p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateNClob(int p0, NClob p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateNClob(String p0, NClob p1) throws SQLException { throw BaseConnection.unsupported(); }
    public NClob getNClob(int p0) throws SQLException { throw BaseConnection.unsupported(); }
    public NClob getNClob(String p0) throws SQLException { throw BaseConnection.unsupported(); }
    public SQLXML getSQLXML(int p0) throws SQLException { throw BaseConnection.unsupported(); }
    public SQLXML getSQLXML(String p0) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateSQLXML(int p0, SQLXML p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateSQLXML(String p0, SQLXML p1) throws SQLException { throw BaseConnection.unsupported(); }
    public String getNString(int p0) throws SQLException { throw BaseConnection.unsupported(); }
    public String getNString(String p0) throws SQLException { throw BaseConnection.unsupported(); }
    public Reader getNCharacterStream(int p0) throws SQLException { throw BaseConnection.unsupported(); }
    public Reader getNCharacterStream(String p0) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateNCharacterStream(int p0, Reader p1, long p2) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateNCharacterStream(String p0, Reader p1, long p2) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateAsciiStream(int p0, InputStream p1, long p2) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBinaryStream(int p0, InputStream p1, long p2) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateCharacterStream(int p0, Reader p1, long p2) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateAsciiStream(String p0, InputStream p1, long p2) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBinaryStream(String p0, InputStream p1, long p2) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateCharacterStream(String p0, Reader p1, long p2) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBlob(int p0, InputStream p1, long p2) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBlob(String p0, InputStream p1, long p2) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateClob(int p0, Reader p1, long p2) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateClob(String p0, Reader p1, long p2) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateNClob(int p0, Reader p1, long p2) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateNClob(String p0, Reader p1, long p2) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateNCharacterStream(int p0, Reader p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateNCharacterStream(String p0, Reader p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateAsciiStream(int p0, InputStream p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBinaryStream(int p0, InputStream p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateCharacterStream(int p0, Reader p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateAsciiStream(String p0, InputStream p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBinaryStream(String p0, InputStream p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateCharacterStream(String p0, Reader p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBlob(int p0, InputStream p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBlob(String p0, InputStream p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateClob(int p0, Reader p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateClob(String p0, Reader p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateNClob(int p0, Reader p1) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateNClob(String p0, Reader p1) throws SQLException { throw BaseConnection.unsupported(); }
    public <T> T getObject(int p0, Class<T> p1) throws SQLException { throw BaseConnection.unsupported(); }
    public <T> T getObject(String p0, Class<T> p1) throws SQLException { throw BaseConnection.unsupported(); }
    public <T> T unwrap(Class<T> p0) throws SQLException { throw BaseConnection.unsupported(); }
    public boolean isWrapperFor(Class<?> p0) throws SQLException { throw BaseConnection.unsupported(); }
}
