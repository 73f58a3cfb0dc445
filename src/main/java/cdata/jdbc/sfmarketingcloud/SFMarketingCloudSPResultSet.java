package cdata.jdbc.sfmarketingcloud;

import LansaRen.BaseConnection;
import LansaRen.BaseSPResultSet;
import LansaRen.SPResultData;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SFMarketingCloudSPResultSet extends BaseSPResultSet implements ResultSet {
     /**
      * Package-private; the struct comes before the connection, and both pass unchanged to
      * BaseSPResultSet.
      */
     SFMarketingCloudSPResultSet(SPResultData struct, BaseConnection conn) throws SQLException {
    super(struct, conn);
  }
}
