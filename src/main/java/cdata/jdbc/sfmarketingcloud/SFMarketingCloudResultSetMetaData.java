/*
 * Gives JDBC column metadata for a result set, with all behavior inherited from
 * BaseResultSetMetaData.
 */
package cdata.jdbc.sfmarketingcloud;

import LansaRen.BaseConnection;
import LansaRen.BaseResultSetMetaData;
import LansaRen.CursorSource;
import LansaRen.PropertyDefinition;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class SFMarketingCloudResultSetMetaData extends BaseResultSetMetaData implements ResultSetMetaData {

  /**
   * Package-private; the connection, column definitions and cursor source pass unchanged to the
   * superclass.
   */
  SFMarketingCloudResultSetMetaData(BaseConnection conn, PropertyDefinition[] columns, CursorSource sourceData) throws SQLException {
    super(conn, columns, sourceData);
  }
}
