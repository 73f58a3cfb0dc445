/*
 * Uses the driver through DriverManager against the server MarketingCloudStandIn starts once for
 * the class and stops after it. BASE names the subdomain, and CLIENT adds client-credential
 * settings; tests append further name=value settings to either. The tests check registration and
 * property information, the licence calls, and logging. They also check how URL settings combine
 * with a Properties object, subdomain and authentication errors, which tables and views each
 * listing setting yields, and the columns described for objects and data extensions.
 */
package cdata.jdbc.sfmarketingcloud;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.MarketingCloudStandIn;

/**
 * The driver as a program uses it, through DriverManager, against the Marketing Cloud stand-in.
 */
class SFMarketingCloudDriverTest {
    /**
     * Each setting ends with ; so more settings can be appended directly.
     */
    static final String BASE = "jdbc:sfmarketingcloud:SubDomain=mcstandin1;SSLServerCert=*;";
    static final String CLIENT = BASE + "APIIntegrationType=Server-to-Server;OAuthClientId=standin-client-id;OAuthClientSecret=standin-client-secret;";

    @BeforeAll
    static void start() throws Exception {
        MarketingCloudStandIn.start();
    }

    @AfterAll
    static void stop() {
        MarketingCloudStandIn.stop();
    }

    /**
     * Each entry is the table type and name joined by a space, as in TABLE Account; the connection
     * and result set close on return.
     */
    static List<String> tables(String url, String... types) throws SQLException {
        List<String> names = new ArrayList<String>();
        try (Connection c = DriverManager.getConnection(url); ResultSet rs = c.getMetaData().getTables(null, null, "%", types)) {
            while (rs.next()) {
                names.add(rs.getString("TABLE_TYPE") + " " + rs.getString(3));
            }
        }
        return names;
    }

    static String connectError(String url) {
        // Opening the connection and reading Account's columns both happen inside the lambda, so
        // an error from either step becomes the returned message.
        return assertThrows(SQLException.class, () -> DriverManager.getConnection(url).getMetaData().getColumns(null, null, "Account", null)).getMessage();
    }

    @Test
    void registersAndReportsItsProperties() throws SQLException {
        // The bare prefix resolves to this driver; acceptsURL ignores case and also takes a prefix
        // with an extra segment before the driver name.
        Driver driver = DriverManager.getDriver("jdbc:sfmarketingcloud:");
        assertTrue(driver instanceof SFMarketingCloudDriver);
        assertTrue(driver.acceptsURL("JDBC:CData:SFMarketingCloud:User=a;"));
        assertFalse(driver.acceptsURL("jdbc:other:x"));
        // Property names are matched regardless of case: subdomain in the URL is reported under
        // Subdomain, marked required.
        DriverPropertyInfo[] info = driver.getPropertyInfo("jdbc:sfmarketingcloud:subdomain=abc;", new Properties());
        DriverPropertyInfo subdomain = Arrays.stream(info).filter(p -> p.name.equals("Subdomain")).findFirst().get();
        assertEquals("abc", subdomain.value);
        assertTrue(subdomain.required);
        info = driver.getPropertyInfo("jdbc:sfmarketingcloud:SubDomain=abc;AuthScheme=OAuthClient;", new Properties());
        assertTrue(Arrays.stream(info).anyMatch(p -> p.name.equals("AuthScheme") && p.value.equals("OAuthClient")));
        // The static getPropertyInfo gives one 18-entry String array per property, with the name
        // at index 0, the default at index 3 and, for AuthScheme, OAuthClient within index 4.
        // Passing true adds hidden properties such as DataExtensionObjectPrefix.
        List<String[]> visible = SFMarketingCloudDriver.getPropertyInfo("sfmarketingcloud", false);
        List<String[]> all = SFMarketingCloudDriver.getPropertyInfo("sfmarketingcloud", true);
        assertEquals(18, visible.get(0).length);
        assertTrue(visible.stream().anyMatch(p -> p[0].equals("AuthScheme") && p[3].equals("Auto") && p[4].contains("OAuthClient")));
        assertTrue(all.stream().anyMatch(p -> p[0].equals("DataExtensionObjectPrefix")));
        assertFalse(visible.stream().anyMatch(p -> p[0].equals("DataExtensionObjectPrefix")));
        // getInformation with sync reports the version without a licence entry, while null
        // includes License.
        Hashtable<?, ?> sync = SFMarketingCloudDriver.getInformation("sync");
        assertEquals("23.0", sync.get("Version"));
        assertFalse(sync.containsKey("License"));
        assertTrue(SFMarketingCloudDriver.getInformation(null).containsKey("License"));
    }

    @Test
    void licenceFindsNoKeyAndRefusesEveryKey() throws Exception {
        // checkRTK refuses any key. setRTK changes what getRTK returns until the finally block
        // resets it with null, so other tests are not affected.
        assertFalse(SFMarketingCloudDriver.checkRTK("ANY-KEY"));
        assertEquals("", SFMarketingCloudDriver.getRTK());
        SFMarketingCloudDriver.setRTK("GIVEN");
        try {
            assertEquals("GIVEN", SFMarketingCloudDriver.getRTK());
        } finally {
            SFMarketingCloudDriver.setRTK(null);
        }
    }

    @Test
    void logsTheSettingsGivenWithoutSecrets(@TempDir Path dir) throws Exception {
        Path log = dir.resolve("driver.log");
        // With Verbosity=2 each setting given is logged under its lowercase name, and the client
        // secret does not appear; with Verbosity=1 the log stays empty.
        DriverManager.getConnection(CLIENT + "Logfile=" + log + ";Verbosity=2").close();
        String text = Files.readString(log);
        assertTrue(text.contains("Connection Property: subdomain = mcstandin1"), text);
        assertTrue(text.contains("oauthclientid = standin-client-id"), text);
        assertFalse(text.contains("standin-client-secret"), text);
        Path quiet = dir.resolve("quiet.log");
        DriverManager.getConnection(CLIENT + "Logfile=" + quiet + ";Verbosity=1").close();
        assertEquals("", Files.readString(quiet));
    }

    @Test
    void urlSettingsWinOverInfo() throws SQLException {
        Properties info = new Properties();
        info.setProperty("DataExtensionObjectPrefix", "FromInfo");
        info.setProperty("IncludeDuplicateDataExtensions", "true");
        // Properties apply when the URL lacks a setting: the FromInfo prefix names the tables, and
        // the duplicate gets the _100 suffix.
        try (Connection c = DriverManager.getConnection(CLIENT, info)) {
            assertTrue(names(c.getMetaData().getTables(null, null, "FromInfo%", null)).containsAll(List.of("FromInfo_Customers", "FromInfo_Customers_100")));
        }
        // A URL setting replaces the same key from Properties. The pattern must end in Customers,
        // so the _100 duplicate is not matched.
        try (Connection c = DriverManager.getConnection(CLIENT + "DataExtensionObjectPrefix=FromUrl", info)) {
            assertEquals(List.of("FromUrl_Customers"), names(c.getMetaData().getTables(null, null, "%_Customers", null)));
        }
    }

    static List<String> names(ResultSet rs) throws SQLException {
        List<String> names = new ArrayList<String>();
        while (rs.next()) {
            names.add(rs.getString("TABLE_NAME"));
        }
        return names;
    }

    @Test
    void subDomainMustBeTheBareLabel() {
        // SubDomain must be the label alone; a full host URL is rejected.
        assertEquals("SubDomain must be specified.", connectError("jdbc:sfmarketingcloud:APIIntegrationType=Server-to-Server"));
        assertTrue(connectError("jdbc:sfmarketingcloud:SubDomain=https://mcstandin1.auth.marketingcloudapis.com").startsWith("Invalid Subdomain"));
    }

    @Test
    void authenticatesWithClientCredentialsOnV2AndV1() throws SQLException {
        // The same table appears through the client-credentials flow, through the legacy endpoint,
        // and through AuthScheme=OAuthClient with no integration type given.
        assertTrue(tables(CLIENT).contains("TABLE Account"));
        assertTrue(tables(CLIENT + "UseLegacyAuthentication=true").contains("TABLE Account"));
        assertTrue(tables(BASE + "AuthScheme=OAuthClient;OAuthClientId=standin-client-id;OAuthClientSecret=standin-client-secret").contains("TABLE Account"));
    }

    @Test
    void grantTypeFollowsTheIntegrationType() {
        // Web-App (the default) means the code grant, which needs a code, and which the legacy endpoint refuses.
        String base = BASE + "OAuthClientId=standin-client-id;OAuthClientSecret=standin-client-secret;";
        assertTrue(connectError(base).contains("OAuthVerifier"));
        assertTrue(connectError(base + "UseLegacyAuthentication=true").startsWith("OAuth code grant type is not supported for legacy"));
        // An unknown APIIntegrationType is rejected, and the message names the value.
        assertTrue(connectError(base + "APIIntegrationType=Other").startsWith("Invalid value 'Other' for APIIntegrationType"));
    }

    @Test
    void refusedCredentialsAndTokensSurfaceTheServersMessage() {
        String wrong = BASE + "APIIntegrationType=Server-to-Server;OAuthClientId=standin-client-id;OAuthClientSecret=wrong;";
        // A wrong secret fails at the token request on both endpoints, with the server's reply
        // after the prefix.
        assertTrue(connectError(wrong).startsWith("Token request refused: "), connectError(wrong));
        assertTrue(connectError(wrong + "UseLegacyAuthentication=true").startsWith("Token request refused: "));
        // A given access token is sent as it is: the stand-in did not issue this one.
        String message = connectError(BASE + "OAuthAccessToken=not-issued");
        assertFalse(message.contains("Token request"), message);
    }

    @Test
    void listsObjectsDataExtensionsAndViews() throws SQLException {
        List<String> all = tables(CLIENT);
        // Objects such as Account are listed as TABLE, while DataFolder and ResultMessage are
        // listed as VIEW.
        assertTrue(all.containsAll(List.of("TABLE Account", "TABLE Subscriber", "VIEW DataFolder", "VIEW ResultMessage")), all.toString());
        assertTrue(all.containsAll(List.of("TABLE DataExtensionObject_Customers", "TABLE DataExtensionObject_Offers")), all.toString());
        // Names with "_" are not listed; a child account's data extension only on request.
        assertFalse(all.stream().anyMatch(t -> t.contains("Temp_Import") || t.contains("Leads")), all.toString());
        // Asking only for VIEW returns views alone.
        assertEquals(List.of("VIEW"), tables(CLIENT, "VIEW").stream().map(t -> t.split(" ")[0]).distinct().toList());
        // ListDataExtensions=false removes every DataExtensionObject_ table.
        assertFalse(tables(CLIENT + "ListDataExtensions=false").stream().anyMatch(t -> t.contains("DataExtensionObject_")));
        // A child account's data extension carries its account as a suffix, here _200.
        assertTrue(tables(CLIENT + "DisplayChildDataExtensions=true").contains("TABLE DataExtensionObject_Leads_200"));
        // A business unit sees the shared folders of its enterprise only with QueryAllAccounts.
        assertFalse(tables(CLIENT + "AccountId=200").contains("TABLE DataExtensionObject_Offers_100"));
        assertTrue(tables(CLIENT + "AccountId=200;QueryAllAccounts=true").contains("TABLE DataExtensionObject_Offers_100"));
        // With duplicates included, one copy keeps the plain name and the other gets the _100
        // suffix.
        List<String> duplicates = tables(CLIENT + "IncludeDuplicateDataExtensions=true");
        assertTrue(duplicates.containsAll(List.of("TABLE DataExtensionObject_Customers", "TABLE DataExtensionObject_Customers_100")));
    }

    @Test
    void describesObjectAndDataExtensionColumns() throws SQLException {
        try (Connection c = DriverManager.getConnection(CLIENT)) {
            DatabaseMetaData md = c.getMetaData();
            // The first column of Account is ID, typed INTEGER, with ORDINAL_POSITION returned as
            // Integer 1. The result set's own metadata names its column 4 COLUMN_NAME and types
            // its column 5 as INTEGER.
            ResultSet rs = md.getColumns(null, null, "Account", "%");
            assertTrue(rs.next());
            assertEquals("ID", rs.getString("COLUMN_NAME"));
            assertEquals(Types.INTEGER, rs.getInt("DATA_TYPE"));
            assertEquals("Account", rs.getString(3));
            assertEquals(1, rs.getObject("ORDINAL_POSITION"));
            assertEquals("COLUMN_NAME", rs.getMetaData().getColumnName(4));
            assertEquals(Types.INTEGER, rs.getMetaData().getColumnType(5));
            rs = md.getColumns(null, null, "DataExtensionObject_Customers", null);
            List<String> columns = new ArrayList<String>();
            while (rs.next()) {
                columns.add(rs.getString("COLUMN_NAME") + ":" + rs.getString("TYPE_NAME") + ":" + rs.getString("COLUMN_SIZE"));
            }
            // TYPE_NAME gives each field's own type; only Email and Balance report a size, and the
            // others give null.
            assertEquals(List.of("CustomerID:integer:null", "Email:string:254", "Balance:decimal:18", "Joined:datetime:null",
                "Active:boolean:null", "ClientId:varchar:null"), columns);
            ResultSet catalogs = md.getCatalogs();
            assertTrue(catalogs.next());
            ResultSet schemas = md.getSchemas();
            assertTrue(schemas.next());
            // getSchemas reports the same catalog that getCatalogs gives, and the schema is SOAP.
            assertEquals(catalogs.getString(1), schemas.getString("TABLE_CATALOG"));
            assertEquals("SOAP", schemas.getString("TABLE_SCHEM"));
        }
        // A child account's data extension: its fields are read in that business unit.
        try (Connection c = DriverManager.getConnection(CLIENT + "DisplayChildDataExtensions=true")) {
            ResultSet rs = c.getMetaData().getColumns(null, null, "DataExtensionObject_Leads_200", null);
            assertTrue(rs.next());
            assertEquals("Email", rs.getString("COLUMN_NAME"));
        }
    }

    @Test
    void aTableListedTwiceGetsOneSetOfColumns() throws SQLException {
        // A child account's data extension is listed twice with QueryAllAccounts.
        try (Connection c = DriverManager.getConnection(CLIENT + "AccountId=200;QueryAllAccounts=true")) {
            // Two listings share the name, yet getColumns returns one set of columns, numbered
            // from 1 with no repeats.
            assertEquals(2, names(c.getMetaData().getTables(null, null, "DataExtensionObject_Leads", null)).size());
            ResultSet rs = c.getMetaData().getColumns(null, null, "DataExtensionObject_Leads", null);
            List<String> columns = new ArrayList<String>();
            while (rs.next()) {
                columns.add(rs.getString("COLUMN_NAME") + ":" + rs.getInt("ORDINAL_POSITION"));
            }
            assertEquals(List.of("Email:1", "ClientId:2"), columns);
        }
    }
}
