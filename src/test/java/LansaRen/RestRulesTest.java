/*
 * Checks the HTTP call that RestQueryBuilder derives from a parsed SELECT on each REST table: the
 * method and path, the query-string filter or JSON body, and whether part of the WHERE is left to
 * be applied to the returned rows. The call helper builds a PropertyCatalog from the table's
 * description rows and parses the statement. It then drives the builder in a set order
 * (setRequest, setPageSize, initialize, configure) before reading the URL, method, unsupported
 * flag and body. assertCall compares the method and URL text exactly and compares the body as
 * JSON.
 */
package LansaRen;

import static org.junit.jupiter.api.Assertions.*;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The rules of the REST calls RestQueryBuilder builds for a SELECT on each kind of table.
 */
class RestRulesTest {
    /** The call for the statement: method and URL (and "local" when a part is left to the rows), then the body. */
    static String[] call(String table, String where) throws ApiException {
        PropertyCatalog catalog = new PropertyCatalog(table);
        // Each described row becomes a column that copies every value of that row, so the builder
        // sees the metadata RestApiTables declares.
        for (DataRecord row : RestApiTables.describe(table, null, null)) {
            PropertyDefinition column = new PropertyDefinition(row.getValue("ColumnName"), row.getValue("ColumnName"));
            row.names().forEach(name -> column.setAttribute(name, row.getValue(name)));
            catalog.add(column);
        }
        // Assets selects Id and Name, which is why its expected bodies list both fields; every
        // other table selects just its first described property.
        RetrieveRequest request = SqlParser.parse("SELECT " + (table.equals("Assets") ? "Id, Name" : catalog.getProperties()[0].getName()) + " FROM " + table + where, null);
        RestQueryBuilder builder = new RestQueryBuilder();
        builder.setRequest(table, catalog, CommandType.SELECT);
        // 50 is the page size every expected URL and body carry, together with page 1.
        builder.setPageSize(50);
        builder.initialize();
        builder.configure(request);
        String url = builder.buildUrl();
        // The " local" suffix appears when isUnsupported reports conditions the call could not
        // carry, which are then left to the returned rows.
        return new String[]{builder.getHttpMethod() + " " + url + (builder.isUnsupported() ? " local" : ""), builder.getBody()};
    }

    static void assertCall(String expected, String body, String table, String where) throws ApiException {
        String[] call = call(table, where);
        assertEquals(expected, call[0]);
        // a GET sends no body
        assertTrue(expected.startsWith("get") || new JSONObject(body).similar(new JSONObject(call[1])), call[1]);
    }

    @Test
    void assetQueriesGoInTheBodyWithAndAndOr() throws ApiException {
        // The nesting of the WHERE is kept: the parenthesised OR becomes the left operand of the
        // AND, AssetTypeName maps to assetType.name, <> maps to notEqual, and ORDER BY becomes the
        // sort list.
        assertCall("post asset/v1/content/assets/query", "{'page':{'pageSize':50,'page':1},'fields':['id','name'],'sort':[{'property':'name','direction':'DESC'}],"
            + "'query':{'leftOperand':{'leftOperand':{'property':'name','simpleOperator':'equal','value':'a'},'logicalOperator':'OR',"
            + "'rightOperand':{'property':'id','simpleOperator':'greaterThan','value':5}},'logicalOperator':'AND',"
            + "'rightOperand':{'property':'assetType.name','simpleOperator':'notEqual','value':'x'}}}",
            "Assets", " WHERE (Name = 'a' OR Id > 5) AND AssetTypeName <> 'x' ORDER BY Name DESC");
    }

    @Test
    void categoriesAndSendDefinitionsFilterWithDollarFilter() throws ApiException {
        // Operators map to the $filter words (>= to gte, != to neq), and the parameters are
        // URL-encoded, so $ is written %24 and a space %20.
        assertCall("get asset/v1/content/categories?%24filter=parentId%20gte%20301&%24pageSize=50&%24page=1", "{}", "Categories", " WHERE ParentId >= 301");
        assertCall("get messaging/v1/email/definitions?%24filter=status%20neq%20Active&%24pageSize=50&%24page=1", "{}",
            "SendDefinitions", " WHERE Status != 'Active'");
        // Categories take no AND: both sides are left to the rows.
        assertCall("get asset/v1/content/categories?%24pageSize=50&%24page=1 local", "{}", "Categories", " WHERE ParentId = 301 AND Name = 'x'");
    }

    @Test
    void anEqualityOnTheKeyCallsTheSingleRecord() throws ApiException {
        // An equality on the key puts the value in the path, and the call is still marked local.
        assertCall("get asset/v1/content/assets/1003 local", "{}", "Assets", " WHERE Id = 1003");
        assertCall("get interaction/v1/interactions/j-2?extras=activities local", "{}", "JourneyActivities", " WHERE JourneyId = 'j-2'");
        // LIKE cannot supply the JourneyId path segment, so building the call throws an
        // ApiException instead of returning a call.
        ApiException missing = assertThrows(ApiException.class, () -> call("JourneyActivities", " WHERE JourneyId LIKE 'j%'"));
        assertTrue(missing.getMessage().contains("JourneyId = value is required"), missing.getMessage());
    }

    @Test
    void journeyDefaults() throws ApiException {
        // Version = 1 becomes versionNumber=1, next to the extras and mostRecentVersionOnly
        // parameters this call adds.
        assertCall("get interaction/v1/interactions?versionNumber=1&extras=all&mostRecentVersionOnly=false&%24pageSize=50&%24page=1", "{}",
            "Journeys", " WHERE Version = 1");
        assertCall("get interaction/v1/interactions/j-1/audit/all?%24pageSize=50&%24page=1 local", "{}", "JourneyAuditLogs", " WHERE JourneyId = 'j-1'");
        // An equality on TransactionTime is widened to a one-second window on each side, sent as
        // start and end in the POST body: 08:00:00 becomes 07:59:59.000 to 08:00:01.000.
        assertCall("post interaction/v1/interactions/journeyhistory/search?%24pageSize=50&%24page=1",
            "{'start':'2024-03-09T07:59:59.000+0000','end':'2024-03-09T08:00:01.000+0000'}", "JourneyHistory", " WHERE TransactionTime = '2024-03-09T08:00:00Z'");
    }

    @Test
    void unsupportedOperatorsAreLeftToTheRows() throws ApiException {
        // LIKE has no filter form here, so no name parameter is sent. In the AND, the equality is
        // sent and the <> is left to the rows.
        assertCall("get interaction/v1/eventDefinitions?%24pageSize=50&%24page=1 local", "{}", "EventDefinitions", " WHERE Name LIKE 'Sign%'");
        assertCall("get interaction/v1/eventDefinitions?name=Sign-up%20Event&%24pageSize=50&%24page=1 local", "{}",
            "EventDefinitions", " WHERE Name = 'Sign-up Event' AND Type <> 'x'");
        // CONTAINS removes the query part from the body, while fields and paging stay.
        assertCall("post asset/v1/content/assets/query local", "{'page':{'pageSize':50,'page':1},'fields':['id','name']}",
            "Assets", " WHERE CONTAINS(Name, 'mail')");
    }
}
