/*
 * Adapts a ProviderConnection to java.sql.Connection and leaves the creation of statements, result
 * sets and result metadata to subclasses. A dynamic proxy answers metadata calls by forwarding
 * each DatabaseMetaData method to the BaseDatabaseMetaData method with the same name and parameter
 * types. close sets the closed flag, and checkOpen tests it before metadata and statement
 * creation. The user's privileges are built once from the provider's settings. Nearly every other
 * JDBC method throws a SQLFeatureNotSupportedException whose message names the method, which
 * unsupported finds by walking the stack.
 */
package LansaRen;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.*;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A JDBC connection over a provider connection. Subclasses make the package-private statement and
 * result set classes of their driver. Its default catalog is the API connection's.
 */
public abstract class BaseConnection implements Connection, SessionContext {
    /**
     * Owned by this connection, and close closes it. It also supplies the settings read by
     * getPrivileges and the API whose client name is the default catalog.
     */
    private final ProviderConnection provider;
    /**
     * Null until setDriver is called. BaseDatabaseMetaData reads the driver's version numbers
     * through getDriver, so those calls need it set first.
     */
    private Driver driver;
    private String url;
    /**
     * Only close sets it and nothing clears it, so a closed connection stays closed. checkOpen is
     * the only place it is tested.
     */
    private boolean closed;
    /**
     * Built on first use by getPrivileges and reused after that.
     */
    private PrivilegeSet privileges;

    protected BaseConnection(ProviderConnection provider) {
        this.provider = provider;
    }

    /**
     * The driver that made the connection; the settings it was given are already in the provider.
     */
    public void setDriver(Driver driver, Properties info) {
        // Only the driver is kept here; info is neither read nor stored.
        this.driver = driver;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Driver getDriver() {
        return driver;
    }

    public ProviderConnection getProvider() {
        return provider;
    }

    /**
     * BaseSPResultSet.getMetaData calls this with its columns, passing its SPResultData as the
     * source.
     */
    protected abstract ResultSetMetaData createResultSetMetaData(PropertyDefinition[] columns, CursorSource source) throws SQLException;

    /**
     * Every answer of BaseDatabaseMetaData reaches the caller through this method, by way of its
     * result helper.
     */
    protected abstract ResultSet createSPResultSet(SPResultData data) throws SQLException;

    public DatabaseMetaData getMetaData() throws SQLException {
        // The check runs once, here. Calls on the returned proxy do not check again unless the
        // BaseDatabaseMetaData method itself does.
        checkOpen();
        // Each call makes a fresh metadata object that holds only this connection, so proxies
        // share nothing.
        BaseDatabaseMetaData metadata = new BaseDatabaseMetaData(this);
        return (DatabaseMetaData) Proxy.newProxyInstance(DatabaseMetaData.class.getClassLoader(), new Class<?>[]{DatabaseMetaData.class},
            (proxy, method, args) -> {
                Method answer;
                try {
                    // getMethod finds only public methods and matches on exact parameter types.
                    // getTables(String, String, String, String[]) is forwarded, while an interface
                    // method with no public counterpart, such as getPrimaryKeys, lands in the
                    // catch below.
                    answer = BaseDatabaseMetaData.class.getMethod(method.getName(), method.getParameterTypes());
                } catch (NoSuchMethodException e) {
                    // The message names the interface method, for example "getPrimaryKeys is not
                    // supported."
                    throw new SQLFeatureNotSupportedException(method.getName() + " is not supported.");
                }
                try {
                    // args is null for methods without parameters, and invoke accepts null for a
                    // zero-argument method.
                    return answer.invoke(metadata, args);
                } catch (InvocationTargetException e) {
                    // Unwrapping lets the caller see the SQLException the target threw, which the
                    // interface declares, instead of the reflection wrapper.
                    throw e.getCause();
                }
            });
    }

    public void close() {
        // The flag is set before the provider is closed, so checkOpen fails even if provider.close
        // throws. closed is not checked first, so every call reaches provider.close.
        closed = true;
        provider.close();
    }

    public boolean isClosed() {
        return closed;
    }

    protected void checkOpen() throws SQLException {
        if (closed) {
            throw new SQLException("The connection is closed.");
        }
    }

    public abstract Statement createStatement(int type, int concurrency, int holdability) throws SQLException;

    public Statement createStatement() throws SQLException {
        // Defaults to forward-only and read-only; the two-argument overload then adds
        // CLOSE_CURSORS_AT_COMMIT holdability.
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public Statement createStatement(int type, int concurrency) throws SQLException {
        // createStatement() and prepareStatement get their closed check here. A direct call to the
        // three-argument form depends on the subclass for it.
        checkOpen();
        return createStatement(type, concurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        // The subclass's three-argument createStatement must return a BaseStatement, or this cast
        // throws ClassCastException. The prepared statement is the object that is returned.
        BaseStatement statement = (BaseStatement) createStatement();
        statement.prepare(sql);
        return statement;
    }

    /**
     * What the connection's user may do: with Readonly=true select rights only, else every right.
     */
    synchronized UserPrivileges getPrivileges() {
        // The synchronized test builds the set once, even under concurrent calls, so later changes
        // to the provider's settings are not seen.
        if (privileges == null) {
            privileges = new PrivilegeSet(provider.get("User"), provider.get("SubDomain"));
            // Readonly is read through StringUtils.toBoolean with false as its second argument; it
            // picks the 0x18 rights when it reads as true and 0xFF otherwise.
            privileges.grantRights(StringUtils.toBoolean(provider.get("Readonly"), false) ? 0x18 : 0xFF);
        }
        return privileges;
    }

    public String getDefaultCatalog() {
        return provider.getApi().getClientName();
    }

    public boolean useDefaultCatalog() {
        // True when the API's client name is not blank, as StringUtils.isBlank judges it.
        return !StringUtils.isBlank(getDefaultCatalog());
    }

    /**
     * The error for a JDBC method this driver does not support, naming the method that called it.
     */
    static SQLFeatureNotSupportedException unsupported() {
        // Frame 0 of the walk is unsupported itself, so skip(1) leaves its direct caller. Called
        // from commit, the message reads "commit is not supported." This names the right method
        // only because each caller in these classes calls unsupported directly.
        String method = StackWalker.getInstance().walk(frames -> frames.skip(1).findFirst()).get().getMethodName();
        return new SQLFeatureNotSupportedException(method + " is not supported.");
    }

    public CallableStatement prepareCall(String sql) throws SQLException { throw unsupported(); }
    public String nativeSQL(String sql) throws SQLException { throw unsupported(); }
    /**
     * Transaction control is not offered: setAutoCommit, getAutoCommit, commit and rollback all
     * throw, so code that manages transactions has to avoid them.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException { throw unsupported(); }
    public boolean getAutoCommit() throws SQLException { throw unsupported(); }
    public void commit() throws SQLException { throw unsupported(); }
    public void rollback() throws SQLException { throw unsupported(); }
    public void setReadOnly(boolean readOnly) throws SQLException { throw unsupported(); }
    public boolean isReadOnly() throws SQLException { throw unsupported(); }
    public void setCatalog(String catalog) throws SQLException { throw unsupported(); }
    /**
     * getCatalog throws even though getDefaultCatalog returns the API client name, so tools that
     * ask the connection for its catalog get an exception.
     */
    public String getCatalog() throws SQLException { throw unsupported(); }
    public void setTransactionIsolation(int level) throws SQLException { throw unsupported(); }
    public int getTransactionIsolation() throws SQLException { throw unsupported(); }
    public SQLWarning getWarnings() throws SQLException { throw unsupported(); }
    public void clearWarnings() throws SQLException { throw unsupported(); }
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { throw unsupported(); }
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { throw unsupported(); }
    public Map<String, Class<?>> getTypeMap() throws SQLException { throw unsupported(); }
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
    public void setHoldability(int holdability) throws SQLException { throw unsupported(); }
    public int getHoldability() throws SQLException { throw unsupported(); }
    /**
     * Savepoints are not supported, with or without a name.
     */
    public Savepoint setSavepoint() throws SQLException { throw unsupported(); }
    public Savepoint setSavepoint(String name) throws SQLException { throw unsupported(); }
    public void rollback(Savepoint savepoint) throws SQLException { throw unsupported(); }
    public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw unsupported(); }
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw unsupported(); }
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw unsupported(); }
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { throw unsupported(); }
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { throw unsupported(); }
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { throw unsupported(); }
    public Clob createClob() throws SQLException { throw unsupported(); }
    public Blob createBlob() throws SQLException { throw unsupported(); }
    public NClob createNClob() throws SQLException { throw unsupported(); }
    public SQLXML createSQLXML() throws SQLException { throw unsupported(); }
    /**
     * isValid throws instead of returning, so a pool that tests connections this way receives an
     * exception.
     */
    public boolean isValid(int timeout) throws SQLException { throw unsupported(); }
    /**
     * The signature allows only SQLClientInfoException, so the text is borrowed from
     * unsupported(); the stack walk still names setClientInfo, its direct caller. No map of failed
     * properties is passed.
     */
    public void setClientInfo(String name, String value) throws SQLClientInfoException { throw new SQLClientInfoException(unsupported().getMessage(), null); }
    public void setClientInfo(Properties properties) throws SQLClientInfoException { throw new SQLClientInfoException(unsupported().getMessage(), null); }
    public String getClientInfo(String name) throws SQLException { throw unsupported(); }
    public Properties getClientInfo() throws SQLException { throw unsupported(); }
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw unsupported(); }
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw unsupported(); }
    /**
     * The schema can be neither set nor read; metadata schemas come only from
     * BaseDatabaseMetaData.
     */
    public void setSchema(String schema) throws SQLException { throw unsupported(); }
    public String getSchema() throws SQLException { throw unsupported(); }
    public void abort(Executor executor) throws SQLException { throw unsupported(); }
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw unsupported(); }
    public int getNetworkTimeout() throws SQLException { throw unsupported(); }
    /**
     * unwrap and isWrapperFor throw as well, so JDBC code cannot reach this class or its provider
     * through them.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException { throw unsupported(); }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { throw unsupported(); }
}
