// Stand-in for the Salesforce Marketing Cloud API, for tests and tries: the data it serves, held in memory.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in's data, loaded from its JSON data file: the subdomain, the installed package's client
 * id and secret, the user, and per object type its definition (what Describe answers) and its rows.
 * A row belongs to the business unit in its Client.ID.
 */
final class StandInData {

    final String subdomain;
    final JSONObject client;
    final JSONObject user;
    final int pageSize;
    /** Object types by name, matched without regard to case as the API does. */
    final Map<String, ObjectType> objects = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    StandInData(Path file) throws IOException {
        JSONObject root = new JSONObject(Files.readString(file, StandardCharsets.UTF_8));
        subdomain = root.getString("subdomain");
        client = root.getJSONObject("client");
        user = root.getJSONObject("user");
        pageSize = root.getInt("pageSize");
        JSONObject types = root.getJSONObject("objects");
        for (String name : types.keySet()) {
            objects.put(name, new ObjectType(name, types.getJSONObject(name)));
        }
        // Each data extension lists its fields; they are served as DataExtensionField rows.
        for (JSONObject extension : objects.get("DataExtension").rows) {
            JSONArray fields = (JSONArray) extension.remove("Fields");
            for (int i = 0; fields != null && i < fields.length(); i++) {
                objects.get("DataExtensionField").rows.add(fieldRow(extension, fields.getJSONArray(i)));
            }
        }
    }

    /** A DataExtensionField row from [Name, FieldType, Ordinal, IsPrimaryKey, MaxLength, Scale]. */
    private static JSONObject fieldRow(JSONObject extension, JSONArray field) {
        String key = extension.getString("CustomerKey");
        boolean primaryKey = field.optBoolean(3, false);
        return new JSONObject()
                .put("Name", field.getString(0))
                .put("CustomerKey", "[" + key + "].[" + field.getString(0) + "]")
                .put("FieldType", field.getString(1))
                .put("Ordinal", field.getInt(2))
                .put("IsPrimaryKey", primaryKey)
                .put("IsRequired", primaryKey)
                .put("MaxLength", field.opt(4))
                .put("Scale", field.opt(5))
                .put("DataExtension", new JSONObject().put("CustomerKey", key))
                .put("Client", extension.getJSONObject("Client"));
    }

    /** The business unit a row belongs to. */
    static String ownerOf(JSONObject row) {
        return String.valueOf(value(row, "Client.ID"));
    }

    /** The value at a dotted property path such as Client.ID, or null when the row has none. */
    static Object value(JSONObject row, String path) {
        Object node = row;
        for (String part : path.split("\\.")) {
            node = node instanceof JSONObject ? ((JSONObject) node).opt(part) : null;
        }
        return node == null || JSONObject.NULL.equals(node) ? null : node;
    }

    /** The business units of the enterprise that the given account belongs to. */
    Set<String> enterpriseAccounts(String accountId) {
        Set<String> accounts = new HashSet<>();
        String enterprise = null;
        for (JSONObject account : objects.get("Account").rows) {
            if (accountId.equals(String.valueOf(account.get("ID")))) {
                enterprise = String.valueOf(value(account, "Client.EnterpriseID"));
            }
        }
        for (JSONObject account : objects.get("Account").rows) {
            if (String.valueOf(value(account, "Client.EnterpriseID")).equals(enterprise)) {
                accounts.add(String.valueOf(account.get("ID")));
            }
        }
        return accounts;
    }

    /** One object type: its definition (properties with DataType, and flag lists) and its rows. */
    static final class ObjectType {
        final String name;
        final JSONObject definition;
        /** {Name, DataType} of each property, in the definition's order. */
        final List<String[]> properties = new ArrayList<>();
        final List<JSONObject> rows = new ArrayList<>();

        ObjectType(String name, JSONObject definition) {
            this.name = name;
            this.definition = definition;
            for (Object property : definition.getJSONArray("properties")) {
                properties.add(((JSONArray) property).toList().toArray(new String[2]));
            }
            for (Object row : definition.getJSONArray("rows")) {
                rows.add((JSONObject) row);
            }
        }

        /** Whether the property is in the definition's list of that name, such as "updatable". */
        boolean is(String list, String property) {
            return definition.optJSONArray(list, new JSONArray()).toList().contains(property);
        }

        /** The property as {Name, DataType} if it exists and is retrievable, else null. */
        String[] retrievable(String property) {
            for (String[] found : properties) {
                if (found[0].equalsIgnoreCase(property.trim()) && !is("notRetrievable", found[0])) {
                    return found;
                }
            }
            return null;
        }
    }
}
