/*
 * Runs the driver with Schema=REST through DriverManager against the server MarketingCloudStandIn
 * starts. The tests check the listed REST tables and their columns, the rows each SELECT returns,
 * and the filtering done on fetched rows across pages. They also check writes through INSERT,
 * UPDATE and DELETE, and procedures called with EXEC and CALL. Results come from
 * SFMarketingCloudStatementTest.query, which gives one string per row with the values joined by |.
 */
package cdata.jdbc.sfmarketingcloud;

import static cdata.jdbc.sfmarketingcloud.SFMarketingCloudStatementTest.query;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.MarketingCloudStandIn;

/**
 * Schema=REST through DriverManager against the stand-in: the REST tables, their SELECT and the procedures.
 */
class RestSchemaTest {
    /**
     * CLIENT carries the subdomain and client-credential settings; Schema=REST switches the
     * connection to the REST tables.
     */
    static final String URL = SFMarketingCloudDriverTest.CLIENT + "Schema=REST;";

    @BeforeAll
    static void start() throws Exception {
        MarketingCloudStandIn.start();
    }

    @Test
    void restTablesAreListedAndEachAnswersASelect() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL)) {
            DatabaseMetaData md = c.getMetaData();
            // Only type TABLE is asked for, and rows turns each metadata row into |-joined text.
            assertEquals(12, SFMarketingCloudStatementTest.rows(md.getTables(null, null, "%", new String[]{"TABLE"})).size());
            // Fields 3 and 4 of each getColumns row are the column name and its JDBC type code;
            // names keep their spaces, as in Contact_Contact Key.
            assertEquals(List.of("Contact_Contact Key|12", "Contact_Contact ID|-5", "Contact_Created Date|91", "Email Addresses_Email Address|12",
                "Email Addresses_HTML Enabled|16"), SFMarketingCloudStatementTest.rows(md.getColumns(null, null, "Contacts", null)).stream()
                .map(r -> r.split("\\|")[3] + "|" + r.split("\\|")[4]).toList());
        }
        // Each entry is a statement followed by the rows it must return; a statement with nothing
        // after it, such as Id = 9, must return no rows.
        String[][] selects = {
            {"SELECT Id, Name, AssetTypeName FROM Assets WHERE Id = 1003", "1003|Default Header|textblock"}, {"SELECT Id FROM Assets WHERE Id = 9"},
            {"SELECT Name FROM Categories WHERE ParentId = 301", "Emails", "Blocks"},
            {"SELECT EventDefinitionKey, IsVisibleInPicker FROM EventDefinitions WHERE Name = 'Winback Audience'", "DEAudience-winback|false"},
            {"SELECT Id, Version FROM Journeys WHERE Status = 'Published'", "j-2|2"},
            {"SELECT Name FROM JourneyActivities WHERE JourneyId = 'j-2'", "Welcome Email", "Wait 2 days"},
            {"SELECT [Contact_Contact Key], [Email Addresses_Email Address] FROM Contacts WHERE [Contact_Contact ID] > 5001",
                "c-2|bob@example.com", "c-3|null"},
            {"SELECT CallbackName FROM Callbacks WHERE CallbackId = 'cb-2'", "Bounces"},
            {"SELECT SubscriptionName FROM Subscriptions WHERE CallbackId = 'cb-1'", "Email sends"},
            {"SELECT VersionNumber, Action FROM JourneyAuditLogs WHERE JourneyId = 'j-2' AND Action = 'Publish'", "2|Publish"},
            {"SELECT ContactKey, Status FROM JourneyHistory WHERE TransactionTime > '2024-03-10T00:00:00Z'", "c-2|Failed"},
            {"SELECT Name FROM SendDefinitions WHERE Status = 'Inactive'", "Password Reset"},
            {"SELECT MessageKey, To FROM TransactionalMessages", "m-2|bob@example.com"}};
        for (String[] select : selects) {
            // The statement is the failure message, so a failing entry names itself.
            assertEquals(List.of(select).subList(1, select.length), query(URL, select[0]), select[0]);
        }
    }

    @Test
    void whatTheApiCannotDoIsDoneOnTheRowsAcrossPages() throws SQLException {
        // PageSize=1 fetches one row per call, so the conditions the API cannot apply are checked
        // on rows gathered over several pages.
        String paged = URL + "PageSize=1;";
        assertEquals(List.of("1002|Winback Email", "1001|Welcome Email"),
            query(paged, "SELECT Id, Name FROM Assets WHERE Name LIKE '%Email' AND (AssetTypeName = 'htmlemail' OR Id < 1000) ORDER BY Id DESC"));
        // CONTAINS and LIMIT are applied to the rows returned by the ParentId call.
        assertEquals(List.of("Emails"), query(paged, "SELECT Name FROM Categories WHERE ParentId = 301 AND CONTAINS(Name, 'mail') LIMIT 5"));
        assertEquals(List.of("j-1|1"), query(URL, "SELECT Id, Version FROM Journeys WHERE Version = 1 AND Name LIKE 'Welcome%'"));
        // Without a JourneyId the JourneyActivities call cannot be built, and its message surfaces
        // in the SQLException.
        SQLException missing = assertThrows(SQLException.class, () -> query(URL, "SELECT Name FROM JourneyActivities"));
        assertTrue(missing.getMessage().contains("JourneyId = value is required"), missing.getMessage());
    }

    @Test
    void aSingleRecordsCallLeavesTheOtherConditionsToTheRow() throws SQLException {
        // Fetching j-1 by its key still applies Status = 'Published' to the row, which removes it.
        assertEquals(List.of(), query(URL, "SELECT Id FROM Journeys WHERE Id = 'j-1' AND Status = 'Published'"));
    }

    @Test
    void anAuditLogKeepsOnlyTheJourneyAskedFor() throws SQLException {
        assertEquals(List.of("j-1|Create"), query(URL, "SELECT JourneyId, Action FROM JourneyAuditLogs WHERE JourneyId = 'j-1'"));
    }

    @Test
    void restTablesAreWrittenThroughTheirCalls() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            // Each write reports one affected row.
            assertEquals(1, s.executeUpdate("INSERT INTO Categories (Name, ParentId) VALUES ('Archive', 303)"));
            assertEquals(1, s.executeUpdate("UPDATE Callbacks SET Url = 'https://hooks.example.com/b' WHERE CallbackId = 'cb-2'"));
            assertEquals(1, s.executeUpdate("INSERT INTO Journeys (Name) VALUES ('Spring Journey')"));
            assertEquals(1, s.executeUpdate("DELETE FROM Journeys WHERE Id = 'j-3'"));
        }
        assertEquals(List.of("Archive"), query(URL, "SELECT Name FROM Categories WHERE ParentId = 303"));
        assertEquals(List.of("https://hooks.example.com/b"), query(URL, "SELECT Url FROM Callbacks WHERE CallbackId = 'cb-2'"));
        List<String> journeys = query(URL, "SELECT Name, WorkflowApiVersion, Key FROM Journeys ORDER BY Name");
        assertEquals(2, journeys.size());
        // The new journey gets WorkflowApiVersion 1 and a 36-character Key; with j-3 deleted, two
        // journeys remain, sorted by name.
        assertTrue(journeys.get(0).matches("Spring Journey\\|1\\|.{36}") && journeys.get(1).startsWith("Welcome Journey|"), journeys.toString());
    }

    @Test
    void proceduresRunWithExecAndCallAndAreListed() throws SQLException {
        // GetSalutations returns one row of HTML text.
        List<String> salutations = query(URL, "EXEC GetSalutations");
        assertEquals(1, salutations.size());
        assertTrue(salutations.get(0).contains("<p>Stand-in Co.</p>") && salutations.get(0).contains("<p>Unsubscribe</p>"), salutations.get(0));
        List<String> history = query(URL, "EXEC GetSmsHistory @TokenId = 'mo-token-1'");
        // EXEC with a named parameter and CALL with a positional one give the same rows.
        assertEquals(history, query(URL, "CALL GetSmsHistory('mo-token-1')"));
        assertTrue(history.get(0).startsWith("Finished|[{") && history.get(0).contains("\"messageText\":\"STOP\""), history.get(0));
        try (Connection c = DriverManager.getConnection(URL)) {
            // Field 2 of a getProcedures row is the procedure name; %Sms% matches only
            // GetSmsHistory.
            assertEquals(List.of("GetSmsHistory"), SFMarketingCloudStatementTest.rows(c.getMetaData().getProcedures(null, null, "%Sms%")).stream()
                .map(r -> r.split("\\|")[2]).toList());
        }
        // Each pair is a statement and a part of the error it must raise: a missing required
        // parameter, an unknown parameter name, an unknown procedure, and a token with no record.
        for (String[] error : new String[][]{{"EXEC GetSmsHistory", "requires the parameter TokenId"}, {"EXEC GetSmsHistory Token = 'x'", "takes no parameter Token"},
            {"CALL GetPets()", "'GetPets' does not exist"}, {"EXEC GetSmsHistory TokenId = 'nope'", "No queueMO record"}}) {
            SQLException e = assertThrows(SQLException.class, () -> query(URL, error[0]));
            assertTrue(e.getMessage().contains(error[1]), e.getMessage());
        }
    }
}
