/*
 * Runs SELECT statements through DriverManager connections against the rows MarketingCloudStandIn
 * serves, and checks both the returned rows and the result metadata. The helpers rows and query
 * turn a result set into one string per row, with columns joined by "|", so each test compares
 * whole results as lists. SFMarketingCloudWriteTest and UserViewsAndJoinsTest reuse rows, and
 * UserViewsAndJoinsTest also builds its connection string on URL. start runs before any test
 * connects. Each query call opens and closes its own connection, while tests that read metadata or
 * run several statements keep one connection open.
 */
package cdata.jdbc.sfmarketingcloud;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.MarketingCloudStandIn;

/**
 * SELECT through DriverManager against the Marketing Cloud stand-in.
 */
class SFMarketingCloudStatementTest {
    // The stand-in stays up for the other test classes: the API connections they cache hold its tokens.
    // Settings of its own (a value no other test gives) keep this class off a connection cached with
    // the token of a stand-in another class has stopped.
    static final String URL = SFMarketingCloudDriverTest.CLIENT + "HideCustomerDataInExceptions=true;";

    @BeforeAll
    static void start() throws Exception {
        // MarketingCloudStandIn must be up before any connection is made, since every connection
        // string here is built on SFMarketingCloudDriverTest.CLIENT.
        MarketingCloudStandIn.start();
    }

    /** Each row's columns joined with "|", rows in order. */
    static List<String> rows(ResultSet rs) throws SQLException {
        // rows consumes the result set to its end. A caller that has already read a row with next
        // gets only the rows after it.
        List<String> rows = new ArrayList<String>();
        while (rs.next()) {
            StringBuilder row = new StringBuilder();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                // getString returns null for SQL NULL, and StringBuilder appends that as the text
                // null. Expected lists therefore spell a missing value as "null".
                row.append(i > 1 ? "|" : "").append(rs.getString(i));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    static List<String> query(String sql) throws SQLException {
        return query(URL, sql);
    }

    static List<String> query(String url, String sql) throws SQLException {
        // Try-with-resources closes the statement and the connection on return, which closes the
        // result set too. The rows must therefore be read eagerly before returning, and rows does
        // that.
        try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
            return rows(s.executeQuery(sql));
        }
    }

    @Test
    void selectsFilteredRowsOfAStandardObject() throws SQLException {
        // Only the subscriber whose Status is Unsubscribed matches, giving one row of ID and
        // address.
        assertEquals(List.of("1002|bob@example.com"), query("SELECT ID, EmailAddress FROM Subscriber WHERE Status = 'Unsubscribed'"));
        // Either side of the parenthesised OR lets every status but Held through, so the date
        // comparison and the AND decide which rows remain.
        assertEquals(List.of("ann@example.com", "bob@example.com"),
            query("SELECT EmailAddress FROM Subscriber WHERE (Status = 'Active' OR Status <> 'Held') AND CreatedDate < '2024-01-01' ORDER BY EmailAddress"));
        // IS NOT NULL narrows the two IDs in the IN list to 1002 alone.
        assertEquals(List.of("1002"), query("SELECT ID FROM Subscriber WHERE UnsubscribedDate IS NOT NULL AND ID IN (1001, 1002)"));
        // Both addresses match the LIKE pattern, and DESC puts 1002 ahead of 1001.
        assertEquals(List.of("1002", "1001"), query("SELECT ID FROM Subscriber WHERE EmailAddress LIKE '%example.com' ORDER BY ID DESC"));
        // CONTAINS with upper-case 'ANN' matches the lower-case address of 1001, so the match
        // ignores case. LIMIT 5 is above the single match and leaves the result unchanged.
        assertEquals(List.of("1001"), query("SELECT ID FROM Subscriber WHERE CONTAINS(EmailAddress, 'ANN') LIMIT 5"));
        // ID <= 501 matches list 501, while ListName = 'x' matches nothing, so the OR yields one
        // row.
        assertEquals(List.of("501|All Subscribers"), query("SELECT ID, ListName FROM List WHERE ID <= 501 OR ListName = 'x'"));
    }

    @Test
    void selectsAllColumnsOfADataExtensionWithTypedValues() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            // Balance > 50 together with Active = true keeps customers 1, 3 and 4. ORDER BY Joined
            // puts customer 4 first.
            ResultSet rs = s.executeQuery("SELECT * FROM DataExtensionObject_Customers WHERE Balance > 50 AND Active = true ORDER BY Joined");
            ResultSetMetaData md = rs.getMetaData();
            assertEquals("CustomerID", md.getColumnName(1));
            assertEquals(Types.DECIMAL, md.getColumnType(3));
            assertEquals(Types.TIMESTAMP, md.getColumnType(4));
            assertNotNull(md.getCatalogName(1));
            // The first row is read by hand here, so the rows call below starts from the second
            // row.
            assertTrue(rs.next());
            assertEquals(4, rs.getInt(1));
            assertEquals(new BigDecimal("310"), rs.getBigDecimal("Balance"));
            assertEquals(Date.valueOf("2021-08-09"), rs.getDate("Joined"));
            assertTrue(rs.getBoolean("Active"));
            // The DECIMAL column keeps its scale, as in 120.50, and the TIMESTAMP prints with a
            // zero time part.
            assertEquals(List.of("1|ann@example.com|120.50|2022-03-14 00:00:00.0|true|100", "3|cy@example.org|75.25|2024-05-20 00:00:00.0|true|100"), rows(rs));
            // A boolean column is compared with the number 0 here, and only customer 2 is
            // inactive.
            assertEquals(List.of("2"), rows(s.executeQuery("SELECT CustomerID FROM DataExtensionObject_Customers WHERE Active = 0")));
            // Balance * 2 > 600 holds only for customer 4 (310 * 2 = 620). The OR therefore adds
            // customer 4 to the inactive customer 2.
            assertEquals(List.of("2", "4"), rows(s.executeQuery("SELECT CustomerID FROM DataExtensionObject_Customers WHERE Active = 0 OR Balance * 2 > 600 ORDER BY CustomerID")));
        }
    }

    @Test
    void resultMetaDataGivesSizeScaleAndNullabilityOfTheColumns() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            ResultSetMetaData md = s.executeQuery("SELECT Balance, Email FROM DataExtensionObject_Customers").getMetaData();
            // Balance reports precision 18, scale 2 and display size 18. Email reports precision
            // 254, scale 0 and display size 254.
            assertEquals(List.of(18, 2, 18, 254, 0, 254), List.of(md.getPrecision(1), md.getScale(1), md.getColumnDisplaySize(1),
                md.getPrecision(2), md.getScale(2), md.getColumnDisplaySize(2)));
            assertEquals(ResultSetMetaData.columnNullable, md.isNullable(2));
            // Subscriber's EmailAddress is reported as never null, whereas the data extension's
            // Email column is nullable.
            assertEquals(ResultSetMetaData.columnNoNulls, s.executeQuery("SELECT EmailAddress FROM Subscriber").getMetaData().isNullable(1));
        }
    }

    @Test
    void selectsAViewWithArithmeticAndMaxRows() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            // setMaxRows caps the result at two rows even though the query has no LIMIT.
            s.setMaxRows(2);
            // For ID 10, 10 * 2 + 1 = 21 and 10 / 4.0 = 2.5. For ID 20 the results are 41 and 5.
            // Integer arithmetic stays INTEGER, division by 4.0 gives DECIMAL, and + with a string
            // concatenates.
            ResultSet rs = s.executeQuery("SELECT ID * 2 + 1 AS Twice, ID / 4.0 Quarter, Name + '!' FROM DataFolder ORDER BY ID");
            assertEquals(Types.INTEGER, rs.getMetaData().getColumnType(1));
            assertEquals(Types.DECIMAL, rs.getMetaData().getColumnType(2));
            assertEquals("Twice", rs.getMetaData().getColumnLabel(1));
            // A quarter of 20 prints as 5, with no trailing zeros.
            assertEquals(List.of("21|2.5|Data Extensions!", "41|5|Shared Data Extensions!"), rows(rs));
        }
    }

    @Test
    void localEvaluationAgreesWithTheApiFilterAcrossPages() throws SQLException {
        // The stand-in sends 3 rows a page; parenthesised conditions are evaluated on the fetched rows.
        String sent = "SELECT CustomerID FROM DataExtensionObject_Customers WHERE Joined >= '2022-01-01' AND Email != 'bob@example.com' ORDER BY CustomerID";
        // Customers 1 and 3 pass both conditions.
        assertEquals(List.of("1", "3"), query(sent));
        // Parentheses make each condition be evaluated on the fetched rows instead of being sent
        // to the API. Equal results show that the two paths agree.
        assertEquals(query(sent), query(sent.replace("Joined >= '2022-01-01'", "(Joined >= '2022-01-01')").replace("Email !=", "(Email) !=")));
        // At 3 rows a page, the four customers span two pages, and all four come back in order.
        assertEquals(List.of("1", "2", "3", "4"), query("SELECT CustomerID FROM DataExtensionObject_Customers ORDER BY CustomerID"));
        // A business-unit condition becomes the request's client.
        assertEquals(List.of("4|100"), query("SELECT CustomerID, ClientId FROM DataExtensionObject_Customers WHERE ClientId = 100 AND CustomerID > 3"));
        // No row belongs to client 200, so the result is empty rather than an error.
        assertEquals(List.of(), query("SELECT CustomerID FROM DataExtensionObject_Customers WHERE ClientId = 200"));
    }

    @Test
    void anAndThatLostASideInsideAnOrStillFilters() throws SQLException {
        // Customer 4 passes both sides of the inner AND (620 > 600). Customer 1 is in the ID list
        // but fails the balance side, and customer 2 comes in through the Email side. A result
        // containing 1 would mean only the ID side had been applied.
        assertEquals(List.of("2", "4"), query("SELECT CustomerID FROM DataExtensionObject_Customers WHERE (Balance * 2 > 600 AND "
            + "(CustomerID = 4 OR CustomerID = 1)) OR Email = 'bob@example.com' ORDER BY CustomerID"));
    }

    @Test
    void preparedStatementBindsParameters() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL);
             PreparedStatement p = c.prepareStatement("SELECT CustomerID FROM DataExtensionObject_Customers WHERE Email LIKE ? AND Balance >= ? ORDER BY CustomerID")) {
            p.setString(1, "%.org");
            p.setInt(2, 100);
            // Binding a .org pattern and 100 leaves only customer 4, whose balance is 310.
            assertEquals(List.of("4"), rows(p.executeQuery()));
            // Only parameter 2 is rebound; parameter 1 keeps its pattern, and a minimum of 0 adds
            // customer 3.
            p.setInt(2, 0);
            // execute returns true for a query, and its rows are then fetched with getResultSet.
            assertTrue(p.execute());
            assertEquals(List.of("3", "4"), rows(p.getResultSet()));
        }
    }

    @Test
    void selectItemsOfOneNameKeepTheirOwnValues() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            // String literals named like columns must keep their literal values, and a column next
            // to a literal named like it must keep the column's value. The two expressions differ
            // only in parentheses, so they give 4-2*3 = -2 and (4-2)*3 = 6.
            ResultSet rs = s.executeQuery("SELECT 'CustomerID' AS Unit, CustomerID, Email, 'Email' AS Heading, CustomerID-2*3 AS A, (CustomerID-2)*3"
                + " FROM DataExtensionObject_Customers WHERE CustomerID = 4");
            // An expression without an alias takes its own text as its label.
            assertEquals("(CustomerID-2)*3", rs.getMetaData().getColumnLabel(6));
            assertEquals(List.of("CustomerID|4|dee@example.org|Email|-2|6"), rows(rs));
        }
    }

    @Test
    void badStatementsNameWhatIsWrong() {
        // Each error message must name the unknown table or column. A WHERE with no condition must
        // report a syntax error.
        assertTrue(assertThrows(SQLException.class, () -> query("SELECT ID FROM NoSuchTable")).getMessage().contains("NoSuchTable"));
        assertTrue(assertThrows(SQLException.class, () -> query("SELECT Nope FROM Subscriber")).getMessage().contains("Nope"));
        assertTrue(assertThrows(SQLException.class, () -> query("SELECT ID FROM Subscriber WHERE")).getMessage().contains("Syntax error"));
    }
}
