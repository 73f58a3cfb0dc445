/*
 * Ties the shared BaseConnection to this driver's own JDBC classes. BaseConnection runs the
 * connection, and the overrides here supply the statement, result set metadata and stored
 * procedure result set objects that it hands back to callers.
 */
package cdata.jdbc.sfmarketingcloud;

import LansaRen.BaseConnection;
import LansaRen.CursorSource;
import LansaRen.PropertyDefinition;
import LansaRen.ProviderConnection;
import LansaRen.SPResultData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The driver's JDBC connection: makes this package's statement and result set classes for BaseConnection.
 */
public class SFMarketingCloudConnection extends BaseConnection implements Connection {
    /**
     * Package-private, so only code in this package can open a connection over a provider.
     */
    SFMarketingCloudConnection(ProviderConnection provider) {
        super(provider);
    }

    @Override
    public Statement createStatement(int type, int concurrency, int holdability) throws SQLException {
        // A closed connection fails here, before any statement object is made.
        checkOpen();
        return new SFMarketingCloudStatement(this, type, concurrency, holdability);
    }

    @Override
    protected ResultSetMetaData createResultSetMetaData(PropertyDefinition[] columns, CursorSource source) throws SQLException {
        return new SFMarketingCloudResultSetMetaData(this, columns, source);
    }

    @Override
    protected ResultSet createSPResultSet(SPResultData data) throws SQLException {
        return new SFMarketingCloudSPResultSet(data, this);
    }
}
