/*
 * Loads the REST table definitions from the JSON resource once and fills the static endpoint,
 * method and body tables through add; lookup, definition, listTables and describe then read them.
 * definitions doubles as the loaded flag, so initialize returns at once after its first successful
 * run. definition and listTables call initialize themselves (describe does so through definition),
 * but code that reads endpoints, httpMethods or the body flags directly must call initialize
 * first, or it finds them empty.
 */
package LansaRen;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tables of Schema=REST: for each kind its endpoints per call (path pieces, where a {name}
 * piece is the value of the filter of that name), the HTTP method of its updates (and of inserts
 * that send a body), and whether inserts and updates send a body. Their columns and annotations
 * are in RestApiTables.json beside this class: per table its description, where the rows are in a
 * list answer ("list") and in a single-record answer ("single", whose rows then hold the answer under
 * the "parent" name), the array of key and value pairs a row holds its values in ("pairs"), table
 * attributes, and columns with their datatype and other: annotations.
 */
public class RestApiTables {
    /**
     * tableName is the name a table is known by in SQL and the key of its entry in
     * RestApiTables.json; lookup matches against it.
     */
    public enum TableKind {
        ASSETS("Assets"), CATEGORIES("Categories"), EVENT_DEFINITIONS("EventDefinitions"), JOURNEYS("Journeys"),
        JOURNEY_ACTIVITIES("JourneyActivities"), CONTACTS("Contacts"), CALLBACKS("Callbacks"), SUBSCRIPTIONS("Subscriptions"),
        JOURNEY_AUDIT_LOGS("JourneyAuditLogs"), JOURNEY_HISTORY("JourneyHistory"), SEND_DEFINITIONS("SendDefinitions"),
        TRANSACTIONAL_MESSAGES("TransactionalMessages");

        public final String tableName;

        TableKind(String tableName) {
            this.tableName = tableName;
        }
    }

    public static final String selectCall = "select";
    public static final String selectSingleCall = "selectsingle";
    public static final String insertCall = "insert";
    public static final String updateCall = "update";
    public static final String deleteCall = "delete";

    /**
     * For each kind, maps a call name (selectCall, selectSingleCall, ...) to its path pieces; for
     * example "selectsingle:asset/v1/content/assets/|{id}" is stored as
     * ["asset/v1/content/assets/", "{id}"]. A call a kind lacks has no key.
     */
    public static final Hashtable<TableKind, Hashtable<String, String[]>> endpoints = new Hashtable<TableKind, Hashtable<String, String[]>>();
    /**
     * Only kinds given a method have an entry: JOURNEY_ACTIVITIES, CONTACTS, JOURNEY_AUDIT_LOGS
     * and JOURNEY_HISTORY get none, so get returns null for them.
     */
    public static final Hashtable<TableKind, String> httpMethods = new Hashtable<TableKind, String>();
    public static final Hashtable<TableKind, Boolean> insertBodyNeeded = new Hashtable<TableKind, Boolean>();
    public static final Hashtable<TableKind, Boolean> updateBodyNeeded = new Hashtable<TableKind, Boolean>();
    public static final Hashtable<TableKind, Hashtable<String, Boolean>> fieldFlags = new Hashtable<TableKind, Hashtable<String, Boolean>>();
    /**
     * Null until the first initialize has parsed the resource.
     */
    private static JSONObject definitions;

    /**
     * Synchronized so concurrent first callers parse the resource and fill the tables only once;
     * later callers wait, then see definitions set and return.
     */
    public static synchronized void initialize() throws ApiException {
        if (definitions != null) {
            return;
        }
        // The name is relative, so the resource is looked up in the same package path as this
        // class.
        try (InputStream in = RestApiTables.class.getResourceAsStream("RestApiTables.json")) {
            definitions = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw ErrorFactory.create("500", "Cannot read the REST table definitions: {0}", ExceptionFormatter.format(e));
        }
        // The shared prefix ends in a slash, so "selectsingle:" + interactions + "|{id}" splits
        // into ["interaction/v1/interactions/", "{id}"].
        String interactions = "interaction/v1/interactions/";
        add(TableKind.ASSETS, "put", false, true, "select:asset/v1/content/assets/query", "selectsingle:asset/v1/content/assets/|{id}",
            "insert:asset/v1/content/assets", "update:asset/v1/content/assets/|{id}", "delete:asset/v1/content/assets/|{id}");
        add(TableKind.CATEGORIES, "put", false, true, "select:asset/v1/content/categories", "selectsingle:asset/v1/content/categories/|{id}",
            "insert:asset/v1/content/categories", "update:asset/v1/content/categories/|{id}", "delete:asset/v1/content/categories/|{id}");
        add(TableKind.EVENT_DEFINITIONS, "put", false, true, "select:interaction/v1/eventDefinitions",
            "selectsingle:interaction/v1/eventDefinitions/|{id}", "insert:interaction/v1/eventDefinitions",
            "update:interaction/v1/eventDefinitions/|{id}", "delete:interaction/v1/eventDefinitions/|{id}");
        add(TableKind.JOURNEYS, "put", false, true, "select:interaction/v1/interactions", "selectsingle:" + interactions + "|{id}",
            "insert:interaction/v1/interactions", "update:" + interactions + "|{id}", "delete:" + interactions + "|{id}");
        // Journey activities are read from the same single-journey endpoint as JOURNEYS'
        // selectsingle, with no other call and no update method.
        add(TableKind.JOURNEY_ACTIVITIES, null, false, false, "selectsingle:" + interactions + "|{id}");
        add(TableKind.CONTACTS, null, false, false, "select:contacts/v1/attributes/search");
        // The callbacks update path has no {callbackId} piece, unlike their selectsingle and
        // delete paths.
        add(TableKind.CALLBACKS, "put", false, true, "select:platform/v1/ens-callbacks", "selectsingle:platform/v1/ens-callbacks/|{callbackId}",
            "insert:platform/v1/ens-callbacks", "update:platform/v1/ens-callbacks", "delete:platform/v1/ens-callbacks/|{callbackId}");
        add(TableKind.SUBSCRIPTIONS, "put", false, true, "select:platform/v1/ens-subscriptions-by-cb/|{callbackId}",
            "selectsingle:platform/v1/ens-subscriptions/|{subscriptionId}", "insert:platform/v1/ens-subscriptions",
            "update:platform/v1/ens-subscriptions/|{subscriptionId}", "delete:platform/v1/ens-subscriptions/|{subscriptionId}");
        // Four pieces: ["interaction/v1/interactions/", "{id}", "/audit/", "{action}"], so both
        // the id and the action filters fill the path.
        add(TableKind.JOURNEY_AUDIT_LOGS, null, false, false, "select:" + interactions + "|{id}|/audit/|{action}");
        add(TableKind.JOURNEY_HISTORY, null, false, false, "select:interaction/v1/interactions/journeyhistory/search");
        add(TableKind.SEND_DEFINITIONS, "put", false, true, "select:messaging/v1/email/definitions",
            "selectsingle:messaging/v1/email/definitions/|{definitionKey}", "insert:messaging/v1/email/definitions",
            "update:messaging/v1/email/definitions/|{definitionKey}", "delete:messaging/v1/email/definitions/|{definitionKey}");
        // Transactional messages are the only kind whose inserts send a body and whose updates do
        // not; they also have no update or delete endpoint.
        add(TableKind.TRANSACTIONAL_MESSAGES, "post", true, false, "select:messaging/v1/email/messages",
            "selectsingle:messaging/v1/email/messages/|{messageKey}", "insert:messaging/v1/email/messages");
    }

    /**
     * Each call is "call:piece|piece|...".
     */
    private static void add(TableKind kind, String method, boolean insertBody, boolean updateBody, String... calls) {
        Hashtable<String, String[]> byCall = new Hashtable<String, String[]>();
        for (String call : calls) {
            // Only the first colon separates the call name, so later colons stay in the path; a
            // call with no colon makes substring(0, -1) throw. The pipe is escaped because split
            // takes a regular expression.
            int colon = call.indexOf(':');
            byCall.put(call.substring(0, colon), call.substring(colon + 1).split("\\|"));
        }
        // put replaces the whole call table, so adding the same kind twice keeps only the later
        // calls.
        endpoints.put(kind, byCall);
        if (method != null) {
            httpMethods.put(kind, method);
        }
        // Both flags are stored for every kind added, so after initialize their get never returns
        // null for a kind.
        insertBodyNeeded.put(kind, insertBody);
        updateBodyNeeded.put(kind, updateBody);
    }

    /**
     * The kind of a table name, without regard to case; null for a table that is not one.
     */
    public static TableKind lookup(String table) {
        // A null table never equals a name, so it gives null as well.
        for (TableKind kind : TableKind.values()) {
            if (kind.tableName.equalsIgnoreCase(table)) {
                return kind;
            }
        }
        return null;
    }

    static JSONObject definition(String table) throws ApiException {
        initialize();
        TableKind kind = lookup(table);
        if (kind == null) {
            throw ErrorFactory.create("500", "Table '{0}' does not exist.", table);
        }
        // getJSONObject throws a JSONException when the resource has no entry for a kind that
        // lookup knows.
        return definitions.getJSONObject(kind.tableName);
    }

    /**
     * The metadata rows of the REST tables, listed in the given catalog and schema.
     */
    static List<DataRecord> listTables(String catalog, String schema) throws ApiException {
        initialize();
        List<DataRecord> rows = new ArrayList<DataRecord>();
        for (TableKind kind : TableKind.values()) {
            // Every kind must have an entry in the resource, or the whole listing fails with a
            // JSONException.
            JSONObject table = definitions.getJSONObject(kind.tableName);
            DataRecord row = new DataRecord();
            row.setValue("TableName", kind.tableName);
            row.setValue("TableType", "TABLE");
            row.setValue("Description", table.optString("description"));
            row.setValue("BaseCatalogName", catalog);
            row.setValue("BaseSchemaName", schema);
            // A table without attributes adds no fields; each attribute value must be a string.
            // Attributes are set last, so one named like a fixed field (TableName, Description,
            // ...) replaces it.
            JSONObject attributes = table.optJSONObject("attributes", new JSONObject());
            for (String name : attributes.keySet()) {
                row.setValue(name, attributes.getString(name));
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * The column rows of a table as its definition gives them (ColumnName, DataTypeName and the
     * column's other attributes).
     */
    static List<DataRecord> describe(String table, String catalog, String schema) throws ApiException {
        List<DataRecord> rows = new ArrayList<DataRecord>();
        JSONArray columns = definition(table).optJSONArray("columns", new JSONArray());
        for (int i = 0; i < columns.length(); i++) {
            JSONObject column = columns.getJSONObject(i);
            DataRecord row = new DataRecord();
            // Every key of the column, "name" and "datatype" included, is copied as text first;
            // the fixed fields set after it win over any key with the same name. A column lacking
            // "name" or "datatype" throws a JSONException.
            for (String name : column.keySet()) {
                row.setValue(name, column.get(name).toString());
            }
            row.setValue("ColumnName", column.getString("name"));
            row.setValue("DataTypeName", column.getString("datatype"));
            row.setValue("BaseCatalogName", catalog);
            row.setValue("BaseSchemaName", schema);
            rows.add(row);
        }
        return rows;
    }
}
