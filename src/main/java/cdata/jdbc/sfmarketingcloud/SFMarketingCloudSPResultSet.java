package cdata.jdbc.sfmarketingcloud;

import LansaRen.BaseConnection;
import LansaRen.BaseSPResultSet;
import LansaRen.SPResultData;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SFMarketingCloudSPResultSet extends BaseSPResultSet implements ResultSet {
     /**
      * Package-private; the data comes before the connection, and both pass unchanged to
      * BaseSPResultSet.
      */
     SFMarketingCloudSPResultSet(SPResultData data, BaseConnection conn) throws SQLException {
    super(data, conn);
  }
}
