/*
 * Wraps JDBC statement calls around a connection's provider, sending reads and stored-procedure
 * calls one way and writes another. Reads go through run, which first tries the SQL as a procedure
 * call and otherwise hands a parsed command to the provider's data context. Writes go through
 * write, which passes the SQL and one or more parameter sets to the provider's query engine under
 * the connection's privileges. Both paths store their outcome in the shared result and updateCount
 * fields that the getters report. Prepared use needs prepare before the parameterless execute
 * methods, since they read the stored SQL.
 */
package LansaRen;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * A statement of a BaseConnection: runs its statement on the connection's data context, with MaxRows,
 * and INSERT, UPSERT, UPDATE and DELETE through the connection's query engine.
 * Prepared, it holds its SQL and the values set for its ? parameters.
 */
public abstract class BaseStatement implements PreparedStatement {
    private final BaseConnection connection;
    /**
     * Values for the ? markers in 1-based order: slot 0 holds parameter 1. Gaps left by setting a
     * higher index first are filled with null.
     */
    private final List<Object> parameters = new ArrayList<Object>();
    private String sql;
    private int maxRows;
    /**
     * The result set of the last read or procedure call, or null after a write or when the read
     * returned no data.
     */
    private ResultSet result;
    /**
     * -1 means no update count is available, as JDBC's getUpdateCount expects when a result set or
     * nothing was produced.
     */
    private int updateCount = -1;
    private boolean closed;
    /**
     * Each entry is a snapshot of the parameters at an addBatch call, so later setX calls do not
     * change rows already queued.
     */
    private final List<List<Object>> batch = new ArrayList<List<Object>>();
    /**
     * Set only by write, from the engine's results after an update, and kept until the next write.
     */
    private ResultSet generatedKeys;

    /**
     * kind is the statement kind the driver passes; type, concurrency and holdability are JDBC's.
     */
    protected BaseStatement(BaseConnection connection, int kind, int type, int concurrency, int holdability) throws SQLException {
        this.connection = connection;
    }

    /**
     * Stores the SQL that executeQuery(), execute(), executeUpdate() and executeBatch() use; those
     * methods never take SQL of their own.
     */
    void prepare(String sql) {
        this.sql = sql;
    }

    /**
     * Rejects use both of a closed statement and of a statement whose connection is no longer
     * open.
     */
    private void checkOpen() throws SQLException {
        if (closed) {
            throw new SQLException("The statement is closed.");
        }
        connection.checkOpen();
    }

    /**
     * The procedure check comes first, so a call statement never reaches the command parser. The
     * SQLException from checkOpen is thrown before the try and so reaches the caller unwrapped.
     * Every other failure, parser or provider, is rewrapped with a message from ExceptionFormatter
     * and the original as its cause.
     */
    private ResultSet run(String sql, List<Object> parameters) throws SQLException {
        checkOpen();
        try {
            SqlParser.ProcedureCall procedure = SqlParser.parseCall(sql, parameters);
            if (procedure != null) {
                // A procedure call reports no update count, only its result set.
                updateCount = -1;
                result = connection.createSPResultSet(StoredProcedures.run(connection.getProvider(), procedure));
                return result;
            }
            StatementContext statement = new StatementContext(new ParsedCommand(SqlParser.parseCommand(sql, parameters)));
            // maxRows goes both into the options and as its own argument; a value set by
            // setMaxRows applies to every later read.
            QueryResult done = connection.getProvider().getDataContext().executeStatement(statement, new QueryOptions(maxRows), maxRows);
            updateCount = done.getUpdateCount();
            // Data-less outcomes leave result null, which execute turns into false.
            result = done.getData() == null ? null : connection.createSPResultSet(done.getData());
            return result;
        } catch (Exception e) {
            throw new SQLException(ExceptionFormatter.format(e), e);
        }
    }

    /**
     * Passes null parameters, so the text is parsed with no values to bind.
     */
    public ResultSet executeQuery(String sql) throws SQLException {
        return run(sql, null);
    }

    /**
     * Write statements are routed to the engine path and return false, matching JDBC's meaning
     * that the first result is an update count rather than a result set.
     */
    public boolean execute(String sql) throws SQLException {
        if (SqlParser.isWrite(sql)) {
            executeUpdate(sql);
            return false;
        }
        return run(sql, null) != null;
    }

    public ResultSet executeQuery() throws SQLException {
        return run(sql, parameters);
    }

    public boolean execute() throws SQLException {
        if (SqlParser.isWrite(sql)) {
            executeUpdate();
            return false;
        }
        return run(sql, parameters) != null;
    }

    /**
     * Runs INSERT, UPSERT, UPDATE or DELETE once for each set of parameters, as the connection's
     * privileges allow; the outcome of each row sent becomes the generated keys.
     */
    private int[] write(String sql, List<List<Object>> parameterSets) throws SQLException {
        checkOpen();
        // The engine is fetched on each call, so every write uses whatever engine the provider
        // holds at that moment.
        SqlQueryEngine engine = (SqlQueryEngine) connection.getProvider().getApi().getQueryEngine();
        // Cleared first so that getResultSet returns null after a write even if the write then
        // fails.
        result = null;
        try {
            // Holding the engine's lock keeps the update and the getResults read that follows it
            // paired, so the keys taken belong to this update and not to another caller's.
            synchronized (engine) {
                int[] counts = engine.update(sql, parameterSets, connection.getPrivileges());
                generatedKeys = engine.getResults() == null ? null : connection.createSPResultSet(engine.getResults());
                // A single parameter set yields its own count; for a batch of three sets, counts
                // has three entries and updateCount becomes -1.
                updateCount = counts.length == 1 ? counts[0] : -1;
                return counts;
            }
        } catch (Exception e) {
            throw new SQLException(ExceptionFormatter.format(e), e);
        }
    }

    public int executeUpdate(String sql) throws SQLException {
        // One parameter set that is null, so the engine runs the SQL once with no values bound;
        // the single count is returned.
        return write(sql, Collections.singletonList(null))[0];
    }

    public int executeUpdate() throws SQLException {
        // A copy is sent so that parameter changes made after this call cannot reach the list the
        // engine holds.
        return write(sql, Collections.singletonList(new ArrayList<Object>(parameters)))[0];
    }

    public void addBatch() {
        // Copies the current values; the live parameter list is not cleared and carries over into
        // the next row unless reset.
        batch.add(new ArrayList<Object>(parameters));
    }

    public void clearBatch() {
        batch.clear();
    }

    public int[] executeBatch() throws SQLException {
        try {
            // The batch is copied before sending, and the finally block empties it whether the
            // write succeeds or throws, so a failed batch is not resent by a later executeBatch.
            return write(sql, new ArrayList<List<Object>>(batch));
        } finally {
            batch.clear();
        }
    }

    public ResultSet getGeneratedKeys() {
        return generatedKeys;
    }

    public ResultSet getResultSet() {
        return result;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    /**
     * Drops the current result and count and reports no further result set; a following
     * getUpdateCount returns -1, which JDBC callers read as the end of results.
     */
    public boolean getMoreResults() {
        result = null;
        updateCount = -1;
        return false;
    }

    public int getMaxRows() {
        return maxRows;
    }

    /**
     * Zero is accepted and passed on as is; only negative values are refused, leaving the previous
     * limit in place.
     */
    public void setMaxRows(int max) throws SQLException {
        if (max < 0) {
            throw new SQLException("MaxRows cannot be negative.");
        }
        maxRows = max;
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * Only marks the statement; the held result set and generated keys stay as they were.
     */
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Index 0 or below throws. Setting index 3 on an empty list pads it to [null, null] and then
     * stores the value, giving [null, null, value]; setting index 1 afterward replaces only the
     * first slot.
     */
    private void set(int index, Object value) throws SQLException {
        if (index < 1) {
            throw new SQLException("Parameter index " + index + " is out of range.");
        }
        while (parameters.size() < index) {
            parameters.add(null);
        }
        parameters.set(index - 1, value);
    }

    /**
     * After this an execute sends an empty parameter list until values are set again.
     */
    public void clearParameters() {
        parameters.clear();
    }

    /**
     * The SQL type is ignored; only a null value is stored.
     */
    public void setNull(int index, int sqlType) throws SQLException { set(index, null); }
    public void setBoolean(int index, boolean x) throws SQLException { set(index, x); }
    public void setInt(int index, int x) throws SQLException { set(index, x); }
    public void setLong(int index, long x) throws SQLException { set(index, x); }
    public void setDouble(int index, double x) throws SQLException { set(index, x); }
    public void setBigDecimal(int index, BigDecimal x) throws SQLException { set(index, x); }
    public void setString(int index, String x) throws SQLException { set(index, x); }
    /**
     * A java.sql.Date is stored as its toString text, the year-month-day form, and null stays null
     * rather than becoming text.
     */
    public void setDate(int index, Date x) throws SQLException { set(index, x == null ? null : x.toString()); }
    /**
     * Converted through LocalDateTime, whose toString gives ISO-8601 text with a T between date
     * and time.
     */
    public void setTimestamp(int index, Timestamp x) throws SQLException { set(index, x == null ? null : x.toLocalDateTime().toString()); }
    /**
     * Date and Timestamp values are stored as their own toString text; every other object,
     * including null, is stored unchanged.
     */
    public void setObject(int index, Object x) throws SQLException {
        set(index, x instanceof Date || x instanceof Timestamp ? x.toString() : x);
    }

    /**
     * From here to the end, each method throws whatever BaseConnection.unsupported() returns,
     * without checking whether the statement is open.
     */
    public int getMaxFieldSize() throws SQLException { throw BaseConnection.unsupported(); }
    public void setMaxFieldSize(int max) throws SQLException { throw BaseConnection.unsupported(); }
    public void setEscapeProcessing(boolean enable) throws SQLException { throw BaseConnection.unsupported(); }
    public int getQueryTimeout() throws SQLException { throw BaseConnection.unsupported(); }
    public void setQueryTimeout(int seconds) throws SQLException { throw BaseConnection.unsupported(); }
    public void cancel() throws SQLException { throw BaseConnection.unsupported(); }
    public SQLWarning getWarnings() throws SQLException { throw BaseConnection.unsupported(); }
    public void clearWarnings() throws SQLException { throw BaseConnection.unsupported(); }
    public void setCursorName(String name) throws SQLException { throw BaseConnection.unsupported(); }
    public void setFetchDirection(int direction) throws SQLException { throw BaseConnection.unsupported(); }
    public int getFetchDirection() throws SQLException { throw BaseConnection.unsupported(); }
    public void setFetchSize(int rows) throws SQLException { throw BaseConnection.unsupported(); }
    public int getFetchSize() throws SQLException { throw BaseConnection.unsupported(); }
    public int getResultSetConcurrency() throws SQLException { throw BaseConnection.unsupported(); }
    public int getResultSetType() throws SQLException { throw BaseConnection.unsupported(); }
    /**
     * Adding raw SQL to a batch is refused; batches here only repeat the prepared SQL with
     * different parameter snapshots.
     */
    public void addBatch(String sql) throws SQLException { throw BaseConnection.unsupported(); }
    public boolean getMoreResults(int current) throws SQLException { throw BaseConnection.unsupported(); }
    /**
     * Statements cannot ask for generated keys by flag, column index or column name;
     * getGeneratedKeys returns what the last write produced.
     */
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException { throw BaseConnection.unsupported(); }
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException { throw BaseConnection.unsupported(); }
    public int executeUpdate(String sql, String[] columnNames) throws SQLException { throw BaseConnection.unsupported(); }
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException { throw BaseConnection.unsupported(); }
    public boolean execute(String sql, int[] columnIndexes) throws SQLException { throw BaseConnection.unsupported(); }
    public boolean execute(String sql, String[] columnNames) throws SQLException { throw BaseConnection.unsupported(); }
    public int getResultSetHoldability() throws SQLException { throw BaseConnection.unsupported(); }
    public void setPoolable(boolean poolable) throws SQLException { throw BaseConnection.unsupported(); }
    public boolean isPoolable() throws SQLException { throw BaseConnection.unsupported(); }
    public void closeOnCompletion() throws SQLException { throw BaseConnection.unsupported(); }
    public boolean isCloseOnCompletion() throws SQLException { throw BaseConnection.unsupported(); }
    public <T> T unwrap(Class<T> iface) throws SQLException { throw BaseConnection.unsupported(); }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { throw BaseConnection.unsupported(); }
    /**
     * Byte, short and float values are refused here; setInt, setLong and setDouble are the
     * accepted numeric setters.
     */
    public void setByte(int parameterIndex, byte x) throws SQLException { throw BaseConnection.unsupported(); }
    public void setShort(int parameterIndex, short x) throws SQLException { throw BaseConnection.unsupported(); }
    public void setFloat(int parameterIndex, float x) throws SQLException { throw BaseConnection.unsupported(); }
    public void setBytes(int parameterIndex, byte[] x) throws SQLException { throw BaseConnection.unsupported(); }
    /**
     * Time values are refused, while setDate and setTimestamp convert their values to text.
     */
    public void setTime(int parameterIndex, Time x) throws SQLException { throw BaseConnection.unsupported(); }
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException { throw BaseConnection.unsupported(); }
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException { throw BaseConnection.unsupported(); }
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException { throw BaseConnection.unsupported(); }
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException { throw BaseConnection.unsupported(); }
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException { throw BaseConnection.unsupported(); }
    public void setRef(int parameterIndex, Ref x) throws SQLException { throw BaseConnection.unsupported(); }
    public void setBlob(int parameterIndex, Blob x) throws SQLException { throw BaseConnection.unsupported(); }
    public void setClob(int parameterIndex, Clob x) throws SQLException { throw BaseConnection.unsupported(); }
    public void setArray(int parameterIndex, Array x) throws SQLException { throw BaseConnection.unsupported(); }
    public ResultSetMetaData getMetaData() throws SQLException { throw BaseConnection.unsupported(); }
    /**
     * The Calendar forms of the date and time setters are refused; only the forms without a
     * Calendar convert values.
     */
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException { throw BaseConnection.unsupported(); }
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException { throw BaseConnection.unsupported(); }
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException { throw BaseConnection.unsupported(); }
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException { throw BaseConnection.unsupported(); }
    public void setURL(int parameterIndex, URL x) throws SQLException { throw BaseConnection.unsupported(); }
    public ParameterMetaData getParameterMetaData() throws SQLException { throw BaseConnection.unsupported(); }
    public void setRowId(int parameterIndex, RowId x) throws SQLException { throw BaseConnection.unsupported(); }
    public void setNString(int parameterIndex, String value) throws SQLException { throw BaseConnection.unsupported(); }
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException { throw BaseConnection.unsupported(); }
    public void setNClob(int parameterIndex, NClob value) throws SQLException { throw BaseConnection.unsupported(); }
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException { throw BaseConnection.unsupported(); }
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException { throw BaseConnection.unsupported(); }
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException { throw BaseConnection.unsupported(); }
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException { throw BaseConnection.unsupported(); }
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException { throw BaseConnection.unsupported(); }
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException { throw BaseConnection.unsupported(); }
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException { throw BaseConnection.unsupported(); }
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { throw BaseConnection.unsupported(); }
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException { throw BaseConnection.unsupported(); }
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException { throw BaseConnection.unsupported(); }
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException { throw BaseConnection.unsupported(); }
    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException { throw BaseConnection.unsupported(); }
    public void setClob(int parameterIndex, Reader reader) throws SQLException { throw BaseConnection.unsupported(); }
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException { throw BaseConnection.unsupported(); }
    public void setNClob(int parameterIndex, Reader reader) throws SQLException { throw BaseConnection.unsupported(); }
}
