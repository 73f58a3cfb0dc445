/*
 * Runs INSERT, UPDATE, DELETE and UPSERT through DriverManager connections, then reads the changed
 * rows back with SELECT to check that each write took effect. The rows MarketingCloudStandIn holds
 * persist from one test to the next. Most tests therefore use keys of their own, and tests delete
 * rows that would show up in another test's expected list. SFMarketingCloudStatementTest.rows
 * renders both query results and getGeneratedKeys as "|"-joined strings. assertRefused expects a
 * write to throw SQLException whose message contains the given text.
 */
package cdata.jdbc.sfmarketingcloud;

import static cdata.jdbc.sfmarketingcloud.SFMarketingCloudStatementTest.rows;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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
    /**
     * With UseAsyncBatch=false, writes are not queued. Update counts and generated keys therefore
     * come from the completed write, unlike in the asynchronous test further down.
     */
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
            // The ID is assigned on insert, so it is looked up through the SubscriberKey the test
            // chose.
            String id = query(s, "SELECT ID FROM Subscriber WHERE SubscriberKey = 'w-1'").get(0);
            // Column 2 of a generated-key row holds the Id, so split index 1 must equal the ID
            // found by the query.
            assertEquals(id, rows(s.getGeneratedKeys()).get(0).split("\\|")[1]);
            assertEquals(1, s.executeUpdate("UPDATE Subscriber SET EmailAddress = 'w2@test.net' WHERE ID = " + id));
            assertEquals(List.of("w2@test.net|w-1"), query(s, "SELECT EmailAddress, SubscriberKey FROM Subscriber WHERE ID = " + id));
            // execute returns false for a DELETE, and the number of rows removed is then read with
            // getUpdateCount.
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
                // Each Total is the text i followed by "0.5": 10.5, 20.5 and 30.5. These strings
                // are bound into the numeric column.
                p.setString(2, i + "0.5");
                p.addBatch();
            }
            // executeBatch reports one row for each of the three parameter sets.
            assertArrayEquals(new int[] {1, 1, 1}, p.executeBatch());
            // BatchSize=2: three rows go in two requests
            Set<String> requests = new HashSet<String>();
            for (String row : rows(p.getGeneratedKeys())) {
                // Column 3 of each generated-key row identifies the request, so the set counts
                // distinct requests.
                requests.add(row.split("\\|")[2]);
            }
            assertEquals(2, requests.size());
            Statement s = c.createStatement();
            assertEquals(1, s.executeUpdate("INSERT INTO DataExtensionObject_Orders (OrderID, Total) VALUES (4, 1)"));
            // Total > 15 matches orders 2 (20.5) and 3 (30.5), but not order 1 (10.5) or order 4
            // (1).
            assertEquals(2, s.executeUpdate("UPDATE DataExtensionObject_Orders SET Total = 7 WHERE Total > 15"));
            // UPSERT updates existing order 1 to a total of 9 and inserts order 5, and counts both
            // rows.
            assertEquals(2, s.executeUpdate("UPSERT INTO DataExtensionObject_Orders (OrderID, Total) VALUES (1, 9), (5, 5)"));
            // OrderID < 10 keeps out order rows that other tests write with IDs of 10 and above.
            assertEquals(List.of("1|9", "2|7", "3|7", "4|1", "5|5"), query(s, "SELECT OrderID, Total FROM DataExtensionObject_Orders WHERE OrderID < 10 ORDER BY OrderID"));
            // Order 5 is deleted, but orders 1 to 4 remain, so the duplicate insert below has an
            // existing key 4 to collide with.
            assertEquals(1, s.executeUpdate("DELETE FROM DataExtensionObject_Orders WHERE OrderID = 5"));
            assertRefused(s, "INSERT INTO DataExtensionObject_Orders (OrderID, Total) VALUES (4, 2)", "Violation of the primary key");
        }
    }

    @Test
    void anEmptyFieldOfADataExtensionRowReadsAsNull() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            // Total is left out of the column list, so the stored field is empty.
            s.executeUpdate("INSERT INTO DataExtensionObject_Orders (OrderID) VALUES (30)");
            ResultSet rs = s.executeQuery("SELECT OrderID, Total FROM DataExtensionObject_Orders WHERE Total IS NULL");
            assertTrue(rs.next());
            assertEquals(30, rs.getInt(1));
            // An empty field reads as null through getObject, and wasNull confirms that the last
            // value read was SQL NULL.
            assertNull(rs.getObject(2));
            assertTrue(rs.wasNull());
            assertFalse(rs.next());
            // Row 30 is removed because it would otherwise appear in the OrderID >= 10 check of
            // the asynchronous test.
            s.executeUpdate("DELETE FROM DataExtensionObject_Orders WHERE OrderID = 30");
        }
    }

    @Test
    void aNullWrittenToAStandardObjectReadsBackAsNull() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            s.executeUpdate("INSERT INTO List (ListName, CustomerKey) VALUES ('Rowers', NULL)");
            // The NULL CustomerKey appears as the text null once rows has rendered it.
            assertEquals(List.of("null"), query(s, "SELECT CustomerKey FROM List WHERE ListName = 'Rowers'"));
            // A boolean written as 0 is false, and one written as NULL is nil.
            s.executeUpdate("INSERT INTO DataExtension (CustomerKey, Name, IsSendable) VALUES ('flags-1', 'Flag_Off', 0), ('flags-2', 'Flag_Null', NULL)");
            assertEquals(List.of("flags-1|false", "flags-2|null"),
                query(s, "SELECT CustomerKey, IsSendable FROM DataExtension WHERE CustomerKey IN ('flags-1', 'flags-2') ORDER BY CustomerKey"));
        }
    }

    @Test
    void sendsRowsAsynchronouslyWithOrWithoutWaitingForTheirResults() throws SQLException {
        // UseAsyncBatch is on by default; generated keys: SuccessMessage|Id|RequestId|ConversationId|OrdinalId
        try (Connection c = DriverManager.getConnection(SFMarketingCloudDriverTest.CLIENT + "BatchSize=5;");
             Statement s = c.createStatement()) {
            // The update count is still 1 even though the write is only queued.
            assertEquals(1, s.executeUpdate("INSERT INTO DataExtensionObject_Orders (OrderID, Total) VALUES (10, 1)"));
            String[] queued = rows(s.getGeneratedKeys()).get(0).split("\\|");
            assertEquals("Queued", queued[0]);
            // Column 4, the ConversationId, must hold a generated value longer than 10 characters.
            assertTrue(queued[3].length() > 10);
        }
        try (Connection c = DriverManager.getConnection(SFMarketingCloudDriverTest.CLIENT + "BatchSize=6;WaitForBulkResults=true;");
             Statement s = c.createStatement()) {
            // WaitForBulkResults=true makes the generated-key row carry the result of the created
            // row instead of Queued.
            assertEquals(1, s.executeUpdate("INSERT INTO DataExtensionObject_Orders (OrderID, Total) VALUES (11, 2)"));
            assertTrue(rows(s.getGeneratedKeys()).get(0).startsWith("Created DataExtensionObject|"));
            // Order 10, queued by the first connection, is stored by now, so reinserting its key
            // is refused.
            assertRefused(s, "INSERT INTO DataExtensionObject_Orders (OrderID, Total) VALUES (10, 3)", "Violation of the primary key");
            assertEquals(List.of("10|1", "11|2"), query(s, "SELECT OrderID, Total FROM DataExtensionObject_Orders WHERE OrderID >= 10 ORDER BY OrderID"));
        }
    }

    @Test
    void batchesOfUpdatesAndDeletesReportEverySetsRows() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            // The three rows 20, 21 and 22 are inserted by one statement with a multi-row VALUES
            // list.
            s.executeUpdate("INSERT INTO DataExtensionObject_Orders (OrderID, Total) VALUES (20, 1), (21, 1), (22, 1)");
            for (String sql : List.of("UPDATE DataExtensionObject_Orders SET Total = 2 WHERE OrderID = ?", "DELETE FROM DataExtensionObject_Orders WHERE OrderID = ?")) {
                try (PreparedStatement p = c.prepareStatement(sql)) {
                    for (int id = 20; id <= 22; id++) {
                        p.setInt(1, id);
                        p.addBatch();
                    }
                    p.executeBatch();
                    // Each parameter set yields one generated-key row, for the UPDATE batch as
                    // well as the DELETE batch. The sql text labels the assertion so a failure
                    // shows which batch broke. The DELETE batch also removes rows 20 to 22 for the
                    // other tests.
                    assertEquals(3, rows(p.getGeneratedKeys()).size(), sql);
                }
            }
        }
    }

    @Test
    void updatesAndDeletesOfObjectsNeedAnEqualityOnAnAllowedKey() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            // A DELETE with no WHERE is refused before anything is sent.
            assertRefused(s, "DELETE FROM Subscriber", "A WHERE condition is required to perform this statement.");
            // Only equality is accepted in the WHERE of an UPDATE on a standard object.
            assertRefused(s, "UPDATE Subscriber SET EmailAddress = 'x@test.net' WHERE ID > 1", "> operator is not supported in this UPDATE statement.");
            // The key must be one of ID, SubscriberKey or CustomerKey; any other column is refused
            // with that list.
            assertRefused(s, "DELETE FROM Subscriber WHERE EmailAddress = 'a@test.net'", "EmailAddress column is not allowed in the WHERE clause"
                + " of this DELETE statement. Please specify one of the following columns: ID,SubscriberKey,CustomerKey");
            // An empty key value is refused.
            assertRefused(s, "DELETE FROM Subscriber WHERE SubscriberKey = ''", "SubscriberKey column value cannot be empty or null.");
            // Two key conditions joined by AND are refused.
            assertRefused(s, "DELETE FROM Subscriber WHERE ID = 1001 AND SubscriberKey = 'k'", "logical operator is not supported in this DELETE statement.");
            // Subscriber 1001 still exists, so none of the refused statements removed it.
            assertEquals(List.of("1001"), query(s, "SELECT ID FROM Subscriber WHERE ID = 1001"));
        }
    }

    @Test
    void readonlyConnectionRefusesWrites() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL + "Readonly=true;"); Statement s = c.createStatement()) {
            // Readonly=true refuses the DELETE and names the statement type in the message.
            assertRefused(s, "DELETE FROM Subscriber WHERE ID = 1001", "The connection is read-only: DELETE statements are refused.");
            assertEquals(List.of("1001"), query(s, "SELECT ID FROM Subscriber WHERE ID = 1001"));
        }
    }

    static void assertRefused(Statement s, String sql, String message) {
        // assertThrows returns the thrown exception. Its message is passed as the failure text
        // below, so a mismatch shows what the driver actually said.
        String refusal = assertThrows(SQLException.class, () -> s.executeUpdate(sql)).getMessage();
        assertTrue(refusal.contains(message), refusal);
    }
}
