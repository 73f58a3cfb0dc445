/*
 * Serves rows already held in an SPResultData, a list of Object arrays with a PropertyDefinition
 * per column, as a read-only, forward-only JDBC result. next moves a row index from -1 up to the
 * row count and stops there. getObject checks that the result is open, on a row and given a valid
 * 1-based column, then records whether the value was null. Every typed getter starts from
 * getObject's value and converts by the value's own class, not by the column's declared type, and
 * each label variant first resolves the column through findColumn. Closing only sets a flag.
 */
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
    /**
     * Also used by getMetaData, which passes it as both the columns and the source. Rows are read
     * by position and never changed here.
     */
    private final SPResultData data;
    /**
     * Used only to build metadata objects.
     */
    private final BaseConnection connection;
    /**
     * -1 before the first next and equal to the row count after the last row; next never moves it
     * past that count.
     */
    private int row = -1;
    private boolean closed;
    /**
     * Set by every getObject call, and so by every typed getter, since all of them read through
     * getObject.
     */
    private boolean lastWasNull;

    /**
     * A new result starts open and before its first row; the data is kept as given.
     */
    public BaseSPResultSet(SPResultData data, BaseConnection connection) throws SQLException {
        this.data = data;
        this.connection = connection;
    }

    public boolean next() throws SQLException {
        checkOpen();
        // Movement stops at the count, so calls after the end keep returning false. With two rows,
        // next goes from -1 to 0 and then 1, both true, then to 2, false, and stays there. With no
        // rows the first call already returns false.
        if (row < data.getRows().size()) {
            row++;
        }
        return row < data.getRows().size();
    }

    public void close() {
        // The rows are not released and the connection is not told. Afterwards next and getObject
        // throw, while getMetaData and findColumn still answer because they do not check.
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Only next and getObject call this, and every typed getter reaches it through getObject.
     */
    private void checkOpen() throws SQLException {
        if (closed) {
            throw new SQLException("The result set is closed.");
        }
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        // Builds a new metadata object on every call, through the connection's subclass, from the
        // same columns.
        return connection.createResultSetMetaData(data.getColumns(), data);
    }

    public int findColumn(String label) throws SQLException {
        PropertyDefinition[] columns = data.getColumns();
        for (int i = 0; i < columns.length; i++) {
            // Labels are compared ignoring case, the first match wins, and the result is 1-based.
            // For a getTables result, "table_name" gives 3.
            if (columns[i].getLabel().equalsIgnoreCase(label)) {
                return i + 1;
            }
        }
        // An unknown label throws before any value is read, so wasNull keeps its earlier answer.
        throw new SQLException("The result has no column " + label + ".");
    }

    public boolean wasNull() {
        // false until the first read.
        return lastWasNull;
    }

    public Object getObject(int column) throws SQLException {
        checkOpen();
        // There is no current row before the first next (row -1) or after next has returned false
        // (row equal to the count).
        if (row < 0 || row >= data.getRows().size()) {
            throw new SQLException("The result set is not on a row.");
        }
        // Columns are 1-based: with ten columns, 0 and 11 are rejected.
        if (column < 1 || column > data.getColumns().length) {
            throw new SQLException("Column index " + column + " is out of range 1.." + data.getColumns().length + ".");
        }
        // The value is returned exactly as stored; the column's datatype attribute is not
        // consulted.
        Object value = data.getRows().get(row)[column - 1];
        lastWasNull = value == null;
        return value;
    }

    public String getString(int column) throws SQLException {
        Object value = getObject(column);
        // Any stored value becomes text through its own toString, and SQL NULL stays null.
        return value == null ? null : value.toString();
    }

    public int getInt(int column) throws SQLException {
        Object value = getObject(column);
        if (value instanceof Number) {
            // A Number is narrowed by intValue: 3.9 gives 3, and a long beyond int range keeps
            // only its low 32 bits.
            return ((Number) value).intValue();
        }
        try {
            // Other values are trimmed and parsed as whole numbers. " 42 " gives 42, "4.5" throws,
            // and SQL NULL gives 0 with wasNull true.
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
            // A BigDecimal passes through unchanged; anything else goes through its text. Integer
            // 10 gives 10, Double 0.1 gives 0.1 from "0.1", and " 1.50 " keeps its scale as 1.50.
            return value == null ? null : value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            throw new SQLException("'" + value + "' is not a number.");
        }
    }

    public long getLong(int column) throws SQLException {
        // longValue drops any fraction, so "12.7" gives 12; SQL NULL gives 0.
        BigDecimal value = getBigDecimal(column);
        return value == null ? 0 : value.longValue();
    }

    public double getDouble(int column) throws SQLException {
        Object value = getObject(column);
        // A Double is returned as it is. Other non-null values go through getBigDecimal, which
        // reads the cell again, so Integer 5 gives 5.0 and text that is not a number throws.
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
            // The comparison is done as a double, so 0.5 counts as true.
            return ((Number) value).doubleValue() != 0;
        }
        // Text is trimmed before comparison: " TRUE " is true, while "yes" and "1.0" are false.
        // SQL NULL gives false.
        return value != null && (value.toString().trim().equalsIgnoreCase("true") || value.toString().trim().equals("1"));
    }

    public Timestamp getTimestamp(int column) throws SQLException {
        Object value = getObject(column);
        // SQL NULL and a Timestamp are returned unchanged; casting null is allowed.
        if (value == null || value instanceof Timestamp) {
            return (Timestamp) value;
        }
        if (value instanceof Date) {
            // A Date becomes a Timestamp at the start of its day.
            return Timestamp.valueOf(((Date) value).toLocalDate().atStartOfDay());
        }
        try {
            // Any other value is parsed from its text by SpecialFieldHandlers.dateTime. A
            // RuntimeException from that parse or from valueOf is reported as SQLException.
            return Timestamp.valueOf(SpecialFieldHandlers.dateTime(value.toString()));
        } catch (RuntimeException e) {
            throw new SQLException("'" + value + "' is not a date.");
        }
    }

    public Date getDate(int column) throws SQLException {
        Object value = getObject(column);
        // A stored Date is returned unchanged. Any other value goes through getTimestamp and keeps
        // only its date, so the time of day is dropped.
        return value == null || value instanceof Date ? (Date) value : Date.valueOf(getTimestamp(column).toLocalDateTime().toLocalDate());
    }

    public BigDecimal getBigDecimal(String label) throws SQLException {
        // Each label variant resolves the column first, so an unknown label throws before any
        // conversion.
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

    /**
     * getByte, getShort and getFloat throw, although getInt, getLong and getDouble read the same
     * values. The message names the method called, for example "getShort is not supported."
     */
    public byte getByte(int columnIndex) throws SQLException { throw BaseConnection.unsupported(); }
    public short getShort(int columnIndex) throws SQLException { throw BaseConnection.unsupported(); }
    public float getFloat(int columnIndex) throws SQLException { throw BaseConnection.unsupported(); }
    /**
     * The older getBigDecimal with a scale argument throws; the one-argument form keeps the scale
     * of the value.
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException { throw BaseConnection.unsupported(); }
    public byte[] getBytes(int columnIndex) throws SQLException { throw BaseConnection.unsupported(); }
    /**
     * Time values cannot be read; only getDate and getTimestamp convert dates.
     */
    public Time getTime(int columnIndex) throws SQLException { throw BaseConnection.unsupported(); }
    /**
     * Stream access throws; text has to be read whole through getString.
     */
    public InputStream getAsciiStream(int columnIndex) throws SQLException { throw BaseConnection.unsupported(); }
    public InputStream getUnicodeStream(int columnIndex) throws SQLException { throw BaseConnection.unsupported(); }
    public InputStream getBinaryStream(int columnIndex) throws SQLException { throw BaseConnection.unsupported(); }
    public byte getByte(String columnLabel) throws SQLException { throw BaseConnection.unsupported(); }
    public short getShort(String columnLabel) throws SQLException { throw BaseConnection.unsupported(); }
    public float getFloat(String columnLabel) throws SQLException { throw BaseConnection.unsupported(); }
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { throw BaseConnection.unsupported(); }
    public byte[] getBytes(String columnLabel) throws SQLException { throw BaseConnection.unsupported(); }
    public Time getTime(String columnLabel) throws SQLException { throw BaseConnection.unsupported(); }
    public InputStream getAsciiStream(String columnLabel) throws SQLException { throw BaseConnection.unsupported(); }
    public InputStream getUnicodeStream(String columnLabel) throws SQLException { throw BaseConnection.unsupported(); }
    public InputStream getBinaryStream(String columnLabel) throws SQLException { throw BaseConnection.unsupported(); }
    /**
     * No warnings are kept, and getWarnings throws instead of returning null.
     */
    public SQLWarning getWarnings() throws SQLException { throw BaseConnection.unsupported(); }
    public void clearWarnings() throws SQLException { throw BaseConnection.unsupported(); }
    public String getCursorName() throws SQLException { throw BaseConnection.unsupported(); }
    public Reader getCharacterStream(int columnIndex) throws SQLException { throw BaseConnection.unsupported(); }
    public Reader getCharacterStream(String columnLabel) throws SQLException { throw BaseConnection.unsupported(); }
    /**
     * Every position test and every move other than next throws, even though row could tell where
     * the cursor is; the result only moves forward.
     */
    public boolean isBeforeFirst() throws SQLException { throw BaseConnection.unsupported(); }
    public boolean isAfterLast() throws SQLException { throw BaseConnection.unsupported(); }
    public boolean isFirst() throws SQLException { throw BaseConnection.unsupported(); }
    public boolean isLast() throws SQLException { throw BaseConnection.unsupported(); }
    public void beforeFirst() throws SQLException { throw BaseConnection.unsupported(); }
    public void afterLast() throws SQLException { throw BaseConnection.unsupported(); }
    public boolean first() throws SQLException { throw BaseConnection.unsupported(); }
    public boolean last() throws SQLException { throw BaseConnection.unsupported(); }
    public int getRow() throws SQLException { throw BaseConnection.unsupported(); }
    public boolean absolute(int row) throws SQLException { throw BaseConnection.unsupported(); }
    public boolean relative(int rows) throws SQLException { throw BaseConnection.unsupported(); }
    public boolean previous() throws SQLException { throw BaseConnection.unsupported(); }
    /**
     * Fetch hints, the result type and the concurrency all throw instead of answering, so a caller
     * cannot learn from them that the result is forward-only and read-only.
     */
    public void setFetchDirection(int direction) throws SQLException { throw BaseConnection.unsupported(); }
    public int getFetchDirection() throws SQLException { throw BaseConnection.unsupported(); }
    public void setFetchSize(int rows) throws SQLException { throw BaseConnection.unsupported(); }
    public int getFetchSize() throws SQLException { throw BaseConnection.unsupported(); }
    public int getType() throws SQLException { throw BaseConnection.unsupported(); }
    public int getConcurrency() throws SQLException { throw BaseConnection.unsupported(); }
    /**
     * The result is read-only: the row-state tests and every update method throw.
     */
    public boolean rowUpdated() throws SQLException { throw BaseConnection.unsupported(); }
    public boolean rowInserted() throws SQLException { throw BaseConnection.unsupported(); }
    public boolean rowDeleted() throws SQLException { throw BaseConnection.unsupported(); }
    public void updateNull(int columnIndex) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBoolean(int columnIndex, boolean x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateByte(int columnIndex, byte x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateShort(int columnIndex, short x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateInt(int columnIndex, int x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateLong(int columnIndex, long x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateFloat(int columnIndex, float x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateDouble(int columnIndex, double x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateString(int columnIndex, String x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBytes(int columnIndex, byte[] x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateDate(int columnIndex, Date x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateTime(int columnIndex, Time x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateObject(int columnIndex, Object x) throws SQLException { throw BaseConnection.unsupported(); }
    /**
     * The label forms of the updates throw without resolving the label, so an unknown label gets
     * the same exception.
     */
    public void updateNull(String columnLabel) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBoolean(String columnLabel, boolean x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateByte(String columnLabel, byte x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateShort(String columnLabel, short x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateInt(String columnLabel, int x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateLong(String columnLabel, long x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateFloat(String columnLabel, float x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateDouble(String columnLabel, double x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateString(String columnLabel, String x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBytes(String columnLabel, byte[] x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateDate(String columnLabel, Date x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateTime(String columnLabel, Time x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateObject(String columnLabel, Object x) throws SQLException { throw BaseConnection.unsupported(); }
    /**
     * Inserting, updating, deleting and refreshing rows, and the insert row, are not offered
     * either.
     */
    public void insertRow() throws SQLException { throw BaseConnection.unsupported(); }
    public void updateRow() throws SQLException { throw BaseConnection.unsupported(); }
    public void deleteRow() throws SQLException { throw BaseConnection.unsupported(); }
    public void refreshRow() throws SQLException { throw BaseConnection.unsupported(); }
    public void cancelRowUpdates() throws SQLException { throw BaseConnection.unsupported(); }
    public void moveToInsertRow() throws SQLException { throw BaseConnection.unsupported(); }
    public void moveToCurrentRow() throws SQLException { throw BaseConnection.unsupported(); }
    /**
     * The result holds no statement, only its data and connection, so getStatement throws.
     */
    public Statement getStatement() throws SQLException { throw BaseConnection.unsupported(); }
    /**
     * Reads through a type map throw.
     */
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException { throw BaseConnection.unsupported(); }
    /**
     * Reference, large-object and array reads throw; stored values are reached through getObject
     * or getString.
     */
    public Ref getRef(int columnIndex) throws SQLException { throw BaseConnection.unsupported(); }
    public Blob getBlob(int columnIndex) throws SQLException { throw BaseConnection.unsupported(); }
    public Clob getClob(int columnIndex) throws SQLException { throw BaseConnection.unsupported(); }
    public Array getArray(int columnIndex) throws SQLException { throw BaseConnection.unsupported(); }
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException { throw BaseConnection.unsupported(); }
    public Ref getRef(String columnLabel) throws SQLException { throw BaseConnection.unsupported(); }
    public Blob getBlob(String columnLabel) throws SQLException { throw BaseConnection.unsupported(); }
    public Clob getClob(String columnLabel) throws SQLException { throw BaseConnection.unsupported(); }
    public Array getArray(String columnLabel) throws SQLException { throw BaseConnection.unsupported(); }
    /**
     * The Calendar forms throw; only getDate and getTimestamp without a Calendar are supported.
     */
    public Date getDate(int columnIndex, Calendar cal) throws SQLException { throw BaseConnection.unsupported(); }
    public Date getDate(String columnLabel, Calendar cal) throws SQLException { throw BaseConnection.unsupported(); }
    public Time getTime(int columnIndex, Calendar cal) throws SQLException { throw BaseConnection.unsupported(); }
    public Time getTime(String columnLabel, Calendar cal) throws SQLException { throw BaseConnection.unsupported(); }
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException { throw BaseConnection.unsupported(); }
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { throw BaseConnection.unsupported(); }
    /**
     * URL values are not converted; read the text through getString.
     */
    public URL getURL(int columnIndex) throws SQLException { throw BaseConnection.unsupported(); }
    public URL getURL(String columnLabel) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateRef(int columnIndex, Ref x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateRef(String columnLabel, Ref x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBlob(int columnIndex, Blob x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBlob(String columnLabel, Blob x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateClob(int columnIndex, Clob x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateClob(String columnLabel, Clob x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateArray(int columnIndex, Array x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateArray(String columnLabel, Array x) throws SQLException { throw BaseConnection.unsupported(); }
    /**
     * Row ids can be neither read nor updated.
     */
    public RowId getRowId(int columnIndex) throws SQLException { throw BaseConnection.unsupported(); }
    public RowId getRowId(String columnLabel) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateRowId(int columnIndex, RowId x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateRowId(String columnLabel, RowId x) throws SQLException { throw BaseConnection.unsupported(); }
    /**
     * Holdability is not reported.
     */
    public int getHoldability() throws SQLException { throw BaseConnection.unsupported(); }
    public void updateNString(int columnIndex, String nString) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateNString(String columnLabel, String nString) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateNClob(int columnIndex, NClob nClob) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateNClob(String columnLabel, NClob nClob) throws SQLException { throw BaseConnection.unsupported(); }
    /**
     * National-character and XML reads throw, getNString included; getString serves text columns.
     */
    public NClob getNClob(int columnIndex) throws SQLException { throw BaseConnection.unsupported(); }
    public NClob getNClob(String columnLabel) throws SQLException { throw BaseConnection.unsupported(); }
    public SQLXML getSQLXML(int columnIndex) throws SQLException { throw BaseConnection.unsupported(); }
    public SQLXML getSQLXML(String columnLabel) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException { throw BaseConnection.unsupported(); }
    public String getNString(int columnIndex) throws SQLException { throw BaseConnection.unsupported(); }
    public String getNString(String columnLabel) throws SQLException { throw BaseConnection.unsupported(); }
    public Reader getNCharacterStream(int columnIndex) throws SQLException { throw BaseConnection.unsupported(); }
    public Reader getNCharacterStream(String columnLabel) throws SQLException { throw BaseConnection.unsupported(); }
    /**
     * Stream and large-object updates throw, whether or not a length is given.
     */
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateClob(int columnIndex, Reader reader) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateClob(String columnLabel, Reader reader) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateNClob(int columnIndex, Reader reader) throws SQLException { throw BaseConnection.unsupported(); }
    public void updateNClob(String columnLabel, Reader reader) throws SQLException { throw BaseConnection.unsupported(); }
    /**
     * The typed getObject(column, Class) throws. A caller that wants a class such as LocalDate
     * must read with getObject or a typed getter and convert the value itself.
     */
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { throw BaseConnection.unsupported(); }
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { throw BaseConnection.unsupported(); }
    /**
     * unwrap and isWrapperFor throw too, so JDBC code cannot reach this class through them.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException { throw BaseConnection.unsupported(); }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { throw BaseConnection.unsupported(); }
}
