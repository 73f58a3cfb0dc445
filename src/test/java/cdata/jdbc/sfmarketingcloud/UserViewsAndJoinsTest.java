/*
 * Tests user-defined views read from a JSON file, local views created through SQL, joins, and
 * UNION, all through DriverManager connections. connect writes the view Rich to views.json in a
 * per-test temporary directory and passes that path as UserDefinedViews, so each test starts with
 * exactly that one view. CREATE, ALTER and DROP LOCAL VIEW then change the same file. Connection
 * strings build on SFMarketingCloudStatementTest.URL. Results are compared as "|"-joined rows or
 * as single columns collected by column.
 */
package cdata.jdbc.sfmarketingcloud;

import static cdata.jdbc.sfmarketingcloud.SFMarketingCloudStatementTest.rows;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.MarketingCloudStandIn;

/**
 * User-defined views, joins and UNION through DriverManager against the Marketing Cloud stand-in.
 */
class UserViewsAndJoinsTest {
    /**
     * Rich keeps customers whose Balance is above 100, which are customers 1 (120.50) and 4 (310),
     * and exposes Email under the name Mail.
     */
    static final String RICH = "{\"Rich\": {\"query\": \"SELECT CustomerID, Email AS Mail FROM DataExtensionObject_Customers WHERE Balance > 100\"}}";

    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        MarketingCloudStandIn.start();
    }

    Connection connect(String settings) throws Exception {
        Path views = dir.resolve("views.json");
        // The file is written only when absent, so a second connect in the same test keeps any
        // views stored since.
        if (!Files.exists(views)) {
            Files.writeString(views, RICH);
        }
        // settings comes after the view path, so a test can append further options such as catalog
        // and schema names.
        return DriverManager.getConnection(SFMarketingCloudStatementTest.URL + "UserDefinedViews=" + views + ";" + settings);
    }

    /**
     * column collects one named column from every row, consuming the result set, and returns an
     * empty list when there are no rows.
     */
    static List<String> column(java.sql.ResultSet rs, String name) throws SQLException {
        List<String> values = new java.util.ArrayList<String>();
        while (rs.next()) {
            values.add(rs.getString(name));
        }
        return values;
    }

    @Test
    void viewsAreListedDescribedAndQueriedUnderTheirCatalogAndSchema() throws Exception {
        try (Connection c = connect("")) {
            DatabaseMetaData meta = c.getMetaData();
            assertEquals(List.of("Examplesoft|UserViews|Rich|VIEW"), rows(meta.getTables(null, "UserViews", null, null)).stream()
                .map(r -> String.join("|", List.of(r.split("\\|")).subList(0, 4))).toList());
            assertTrue(column(meta.getCatalogs(), "TABLE_CAT").contains("Examplesoft"));
            assertTrue(column(meta.getSchemas(), "TABLE_SCHEM").contains("UserViews"));
            // Asking for another catalog finds no views.
            assertEquals(List.of(), column(meta.getTables("Other", null, "Rich", null), "TABLE_NAME"));
            assertEquals(List.of("CustomerID", "Mail"), column(meta.getColumns(null, "UserViews", "Rich", null), "COLUMN_NAME"));
            assertEquals(List.of("1|ann@example.com", "4|dee@example.org"),
                rows(c.createStatement().executeQuery("SELECT * FROM Rich ORDER BY CustomerID")));
            // The view can also be named with its schema and given an alias.
            assertEquals(List.of("dee@example.org"), rows(c.createStatement().executeQuery("SELECT r.Mail FROM UserViews.Rich r WHERE r.CustomerID > 1")));
        }
        try (Connection c = connect("CustomizedDefaultCatalogName=Mine;UserViewsSchemaName=Mine2")) {
            // Custom catalog and schema names move the view there, and the default catalog then no
            // longer lists it.
            assertEquals(List.of("Rich"), column(c.getMetaData().getTables("Mine", "Mine2", null, null), "TABLE_NAME"));
            assertEquals(List.of(), column(c.getMetaData().getTables("Examplesoft", null, "Rich", null), "TABLE_NAME"));
        }
        // Without an inner context, the schema answers with its own views: none here.
        LansaRen.CursorFactory settings = new LansaRen.CursorFactory() {
            public String get(String name) { return null; }
            public List<LansaRen.DataRecord> getReadStream() { return List.of(); }
            public List<LansaRen.DataRecord> getWriteStream() { return List.of(); }
            public LansaRen.MetadataSource getSourceContext() { return null; }
        };
        assertEquals(0, new LansaRen.UserViewsSchema(settings, null).getTableColumns(null, null, null, null).length);
    }

    @Test
    void localViewsAreCreatedAlteredAndDropped() throws Exception {
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            // CREATE yields no result set, so execute returns false. Poor then holds customers 2
            // and 3, whose balances are below 100.
            assertFalse(s.execute("CREATE LOCAL VIEW Poor AS SELECT CustomerID FROM DataExtensionObject_Customers WHERE Balance < 100"));
            assertEquals(List.of("2", "3"), rows(s.executeQuery("SELECT CustomerID FROM Poor ORDER BY CustomerID")));
            // ALTER replaces the stored query in views.json, narrowing Poor to customer 2.
            s.execute("ALTER LOCAL VIEW Poor AS SELECT CustomerID FROM DataExtensionObject_Customers WHERE Balance < 10");
            assertEquals(List.of("2"), rows(s.executeQuery("SELECT CustomerID FROM Poor")));
            assertTrue(Files.readString(dir.resolve("views.json")).contains("Balance < 10"));
            // A view with a column list after its name is refused.
            SQLException e = assertThrows(SQLException.class, () -> s.execute("CREATE LOCAL VIEW Other (a) AS SELECT CustomerID FROM Poor"));
            assertTrue(e.getMessage().contains("does not support create view with columns"), e.getMessage());
            s.execute("DROP LOCAL VIEW Poor");
            // After DROP, only Rich remains listed.
            assertEquals(List.of("Rich"), column(c.getMetaData().getTables(null, "UserViews", null, null), "TABLE_NAME"));
        }
    }

    @Test
    void joinsRunEachSideThroughTheApiAndJoinLocally() throws Exception {
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            // Each side is fetched separately and the rows are matched on address. The ON
            // condition c.Balance > 50 drops the pair of subscriber 1002 and customer 2, leaving
            // only subscriber 1001.
            assertEquals(List.of("1001|120.50"), rows(s.executeQuery("SELECT s.ID, c.Balance FROM Subscriber s INNER JOIN "
                + "DataExtensionObject_Customers c ON s.EmailAddress = c.Email AND c.Balance > 50 ORDER BY s.ID")));
            // Customers 3 and 4 have no matching subscriber, so LEFT JOIN gives s.ID as NULL,
            // which rows shows as null.
            assertEquals(List.of("1|1001", "2|1002", "3|null", "4|null"), rows(s.executeQuery("SELECT c.CustomerID, s.ID FROM "
                + "DataExtensionObject_Customers c LEFT JOIN Subscriber s ON s.EmailAddress = c.Email ORDER BY c.CustomerID")));
            // A user-defined view can serve as one side of a join.
            assertEquals(List.of("1|ann@example.com", "4|dee@example.org"), rows(s.executeQuery("SELECT c.CustomerID, r.Mail FROM "
                + "DataExtensionObject_Customers c JOIN Rich r ON r.CustomerID = c.CustomerID ORDER BY c.CustomerID")));
        }
    }

    @Test
    void unionRunsBothQueries() throws Exception {
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            String union = "SELECT Email FROM DataExtensionObject_Customers WHERE CustomerID < 4 UNION SELECT EmailAddress FROM Subscriber";
            // UNION removes duplicates: customers 1 to 3 and the two subscribers give 5 rows, and
            // only 3 distinct addresses remain.
            assertEquals(List.of("ann@example.com", "bob@example.com", "cy@example.org"), rows(s.executeQuery(union)));
            // UNION ALL keeps all 5 rows.
            assertEquals(5, rows(s.executeQuery(union.replace("UNION", "UNION ALL"))).size());
        }
    }

    @Test
    void unionOrderByAndLimitApplyToTheWholeUnionAndRightJoinsAreRefused() throws Exception {
        try (Connection c = connect(""); Statement s = c.createStatement()) {
            String union = "SELECT Email FROM DataExtensionObject_Customers WHERE CustomerID > 2 UNION ALL SELECT EmailAddress FROM Subscriber";
            // ORDER BY uses the first query's column name Email and sorts the combined rows of
            // both sides together.
            assertEquals(List.of("ann@example.com", "bob@example.com", "cy@example.org", "dee@example.org"), rows(s.executeQuery(union + " ORDER BY Email")));
            // LIMIT 2 applies to the four combined rows, not to each query.
            assertEquals(2, rows(s.executeQuery(union + " LIMIT 2")).size());
            SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT Subscriber.ID FROM Subscriber RIGHT JOIN "
                + "DataExtensionObject_Customers ON Subscriber.EmailAddress = DataExtensionObject_Customers.Email"));
            // RIGHT JOIN is refused as a syntax error, and the message points at the keyword.
            assertTrue(e.getMessage().contains("near 'RIGHT'"), e.getMessage());
        }
    }
}
