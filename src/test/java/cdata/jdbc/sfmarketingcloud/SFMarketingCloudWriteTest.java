package cdata.jdbc.sfmarketingcloud;

import static cdata.jdbc.sfmarketingcloud.SFMarketingCloudStatementTest.rows;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.MarketingCloudStandIn;

/**
 * INSERT, UPDATE, DELETE and UPSERT through DriverManager against the Marketing Cloud stand-in.
 */
class SFMarketingCloudWriteTest {
    static final String URL = SFMarketingCloudDriverTest.CLIENT + "UseAsyncBatch=false;";

    @BeforeAll
    static void start() throws Exception {
        MarketingCloudStandIn.start();
    }

    static List<String> query(Statement s, String sql) throws SQLException {
        return rows(s.executeQuery(sql));
    }

    @Test
    void writesAStandardObjectAndReadsItBack() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            assertEquals(1, s.executeUpdate("INSERT INTO Subscriber (SubscriberKey, EmailAddress) VALUES ('w-1', 'w1@test.net')"));
            String id = query(s, "SELECT ID FROM Subscriber WHERE SubscriberKey = 'w-1'").get(0);
            assertEquals(1, s.executeUpdate("UPDATE Subscriber SET EmailAddress = 'w2@test.net' WHERE ID = " + id));
            assertEquals(List.of("w2@test.net|w-1"), query(s, "SELECT EmailAddress, SubscriberKey FROM Subscriber WHERE ID = " + id));
            assertFalse(s.execute("DELETE FROM Subscriber WHERE ID = " + id));
            assertEquals(1, s.getUpdateCount());
            assertEquals(List.of(), query(s, "SELECT ID FROM Subscriber WHERE SubscriberKey = 'w-1'"));
        }
    }

    @Test
    void writesDataExtensionRowsInBatchesAndReadsThemBack() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL + "BatchSize=2;");
             PreparedStatement p = c.prepareStatement("INSERT INTO DataExtensionObject_Orders (OrderID, Total) VALUES (?, ?)")) {
            for (int i = 1; i <= 3; i++) {
                p.setInt(1, i);
                p.setString(2, i + "0.5");
                p.addBatch();
            }
            assertArrayEquals(new int[] {1, 1, 1}, p.executeBatch());
            // BatchSize=2: three rows go in two requests
            Set<String> requests = new HashSet<String>();
            for (String row : rows(p.getGeneratedKeys())) {
                requests.add(row.split("\\|")[2]);
            }
            assertEquals(2, requests.size());
            Statement s = c.createStatement();
            assertEquals(1, s.executeUpdate("INSERT INTO DataExtensionObject_Orders (OrderID, Total) VALUES (4, 1)"));
            assertEquals(2, s.executeUpdate("UPDATE DataExtensionObject_Orders SET Total = 7 WHERE Total > 15"));
            assertEquals(2, s.executeUpdate("UPSERT INTO DataExtensionObject_Orders (OrderID, Total) VALUES (1, 9), (5, 5)"));
            assertEquals(List.of("1|9", "2|7", "3|7", "4|1", "5|5"), query(s, "SELECT OrderID, Total FROM DataExtensionObject_Orders ORDER BY OrderID"));
            assertEquals(1, s.executeUpdate("DELETE FROM DataExtensionObject_Orders WHERE OrderID = 5"));
            SQLException e = assertThrows(SQLException.class, () -> s.executeUpdate("INSERT INTO DataExtensionObject_Orders (OrderID, Total) VALUES (4, 2)"));
            assertTrue(e.getMessage().contains("Violation of the primary key"), e.getMessage());
        }
    }
}
