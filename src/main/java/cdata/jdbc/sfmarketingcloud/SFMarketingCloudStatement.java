/*
 * Provides a JDBC Statement whose behavior comes entirely from BaseStatement.
 */
package cdata.jdbc.sfmarketingcloud;

import LansaRen.BaseConnection;
import LansaRen.BaseStatement;

import java.sql.SQLException;
import java.sql.Statement;

public class SFMarketingCloudStatement extends BaseStatement implements Statement {

  public SFMarketingCloudStatement (BaseConnection conn, int type, int concur, int hold) throws SQLException {
    // Passes a fixed 2 to the superclass ahead of the caller's type, concur and hold arguments.
    super(conn, 2, type, concur, hold);
  }
}
