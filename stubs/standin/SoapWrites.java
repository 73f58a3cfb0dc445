// Stand-in for the Salesforce Marketing Cloud API, for tests and tries: SOAP Create, Update and Delete.
package standin;

import static standin.SoapEndpoint.child;
import static standin.SoapEndpoint.children;
import static standin.SoapEndpoint.escape;
import static standin.SoapEndpoint.text;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * CreateRequest, UpdateRequest and DeleteRequest. Each of the request's Objects is an object of the
 * data file (its properties as elements, a nested one such as Client/ID for Client.ID; an Update or
 * Delete finds it by the elements it cannot update) or a DataExtensionObject row (the extension's
 * CustomerKey or Name, Properties/Property and Keys/Key with Name and Value; an Update or Delete
 * finds it by its primary key), and gets its own Results entry. Options/RequestType Asynchronous
 * answers each object as queued under the answer's RequestID and keeps the outcomes as ResultMessage
 * rows; a SaveOption with SaveAction UpdateAdd makes a write of rows an upsert. The rows of each data
 * extension are kept here, starting with the Rows its entry in the data file may hold.
 */
final class SoapWrites {

    /** The object type of data-extension rows; a Retrieve names the extension as DataExtensionObject[Name]. */
    static final String ROW = "DataExtensionObject";
    /** The stand-in's ErrorCode for every object it refuses. */
    private static final int ERROR_CODE = 2;

    /** An object the API refuses: its StatusMessage, with a KeyErrors or ValueErrors entry for its field. */
    private static final class Failure extends Exception {
        final String errors;

        Failure(String message) {
            this(message, null, null);
        }

        Failure(String message, String kind, String field) {
            super(message);
            errors = field == null ? "" : "<" + kind + "s><" + kind + "><Name>" + escape(field) + "</Name><ErrorCode>"
                    + ERROR_CODE + "</ErrorCode><ErrorMessage>" + escape(message) + "</ErrorMessage></" + kind + "></" + kind + "s>";
        }
    }

    private final SoapEndpoint endpoint;
    private final StandInData data;
    /** The rows of each data extension, by its ObjectID. */
    private final Map<String, List<JSONObject>> rows = new HashMap<>();
    private int resultMessages;

    SoapWrites(SoapEndpoint endpoint, StandInData data) {
        this.endpoint = endpoint;
        this.data = data;
        for (JSONObject extension : data.objects.get("DataExtension").rows) {
            JSONArray given = (JSONArray) extension.remove("Rows");
            for (int i = 0; given != null && i < given.length(); i++) {
                rowsOf(extension).add(given.getJSONObject(i));
            }
        }
    }

    /** Answers a Create, Update or Delete request; an object type it does not know refuses it whole. */
    String write(Element request, MarketingCloudStandIn.Session session) throws SoapEndpoint.Refusal {
        String action = request.getLocalName().replace("Request", "");
        Element options = child(request, "Options");
        boolean async = text(child(options, "RequestType")).equalsIgnoreCase("Asynchronous");
        boolean upsert = false;
        for (Element option : children(child(options, "SaveOptions"), "SaveOption")) {
            upsert |= text(child(option, "SaveAction")).equals("UpdateAdd");
        }
        List<Element> objects = children(request, "Objects");
        List<String> types = new ArrayList<>();
        for (Element object : objects) {
            String type = object.getAttributeNS(SoapEndpoint.XSI, "type").replaceFirst("^.*:", "");
            types.add(type.equals(ROW) ? ROW : endpoint.objectType(type).name);
        }
        if (objects.isEmpty()) {
            throw new SoapEndpoint.Refusal("The " + action + "Request holds no Objects.");
        }
        String requestId = UUID.randomUUID().toString();
        StringBuilder results = new StringBuilder();
        List<JSONObject> messages = new ArrayList<>();
        int failed = 0;
        for (int i = 0; i < objects.size(); i++) {
            String status = "OK";
            String message;
            String detail;
            try {
                String[] done = types.get(i).equals(ROW) ? writeRow(action, objects.get(i), upsert, session)
                        : writeObject(action, endpoint.objectType(types.get(i)), objects.get(i), session);
                message = done[0];
                detail = done[1];
            } catch (Failure e) {
                failed++;
                status = "Error";
                message = e.getMessage();
                detail = "<ErrorCode>" + ERROR_CODE + "</ErrorCode>" + e.errors;
            }
            String kind = (types.get(i).equals(ROW) ? "DataExtension" : "") + action + "Result";
            String result = "<StatusCode>" + status + "</StatusCode><StatusMessage>" + escape(message)
                    + "</StatusMessage><OrdinalID>" + i + "</OrdinalID>" + detail;
            if (async) {
                messages.add(new JSONObject().put("ID", ++resultMessages).put("RequestID", requestId)
                        .put("ConversationID", text(child(options, "ConversationID"))).put("StatusCode", status)
                        .put("StatusMessage", message).put("OrdinalID", i).put("ErrorCode", status.equals("OK") ? null : ERROR_CODE)
                        .put("RequestType", "Asynchronous").put("ResultType", types.get(i))
                        .put("ResultDetailXML", "<Results xsi:type=\"" + kind + "\">" + result + "</Results>"));
                result = "<StatusCode>OK</StatusCode><StatusMessage>Queued</StatusMessage><OrdinalID>" + i + "</OrdinalID>";
            }
            results.append("<Results xsi:type=\"").append(kind).append("\">").append(result).append("</Results>");
        }
        for (JSONObject message : messages) {
            // The asynchronous request's outcome, done once every object is: OK, or Error when any failed.
            data.objects.get("ResultMessage").rows.add(message.put("OverallStatusCode", failed == 0 ? "OK" : "Error")
                    .put("CreatedDate", now()).put("Client", new JSONObject().put("ID", session.accountId())));
        }
        String overall = async || failed == 0 ? "OK" : failed == objects.size() ? "Error" : "Has Errors";
        return "<" + action + "Response xmlns=\"" + SoapEndpoint.PARTNER + "\">" + results + "<RequestID>" + requestId
                + "</RequestID><OverallStatus>" + overall + "</OverallStatus></" + action + "Response>";
    }

    /** Creates, updates or deletes an object of the data file: its StatusMessage and result details. */
    private String[] writeObject(String action, StandInData.ObjectType type, Element object,
            MarketingCloudStandIn.Session session) throws Failure {
        Map<String, String> given = new LinkedHashMap<>();
        flatten(object, "", given);
        Map<String, Object> keys = new LinkedHashMap<>();
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, String> element : given.entrySet()) {
            String[] property = property(type, element.getKey());
            if (property == null && element.getValue() != null) {
                throw new Failure(element.getKey() + " is not a property of " + type.name + ".", "ValueError", element.getKey());
            } else if (property == null) {
                continue;
            }
            Object value = typed(property, element.getValue());
            if (action.equals("Create") && value != null && !type.is("creatable", property[0])) {
                throw new Failure(property[0] + " of " + type.name + " cannot be set on create.", "ValueError", property[0]);
            } else if (action.equals("Create") || action.equals("Update") && type.is("updatable", property[0])) {
                values.put(property[0], value);
            } else if (value != null) {
                keys.put(property[0], value);
            }
        }
        for (Object name : type.definition.optJSONArray("required", new JSONArray())) {
            Object value = values.get(name.toString());
            if ((action.equals("Create") || values.containsKey(name.toString())) && (value == null || value.toString().isEmpty())) {
                throw new Failure(name + " is required for " + type.name + ".", "ValueError", name.toString());
            }
        }
        if (action.equals("Create")) {
            JSONObject row = new JSONObject();
            values.forEach((path, value) -> put(row, path, value));
            long id = 0;
            if (property(type, "ID") != null) {
                for (JSONObject other : type.rows) {
                    id = Math.max(id, other.optLong("ID"));
                }
                row.put("ID", ++id);
            }
            String objectId = property(type, "ObjectID") == null ? null : UUID.randomUUID().toString();
            row.putOpt("ObjectID", objectId);
            if (property(type, "CreatedDate") != null) {
                row.put("CreatedDate", now());
            }
            put(row, "Client.ID", session.accountId());
            type.rows.add(row);
            return new String[] {"Created " + type.name + ".", "<NewID>" + id + "</NewID>"
                    + (objectId == null ? "" : "<NewObjectID>" + objectId + "</NewObjectID>") + object(type, row, null)};
        }
        if (keys.isEmpty()) {
            throw new Failure("No property identifies the " + type.name + " to " + action.toLowerCase() + ".");
        }
        // Client.ID names the business unit; without it, the caller's own objects.
        Set<String> accounts = keys.containsKey("Client.ID") ? data.enterpriseAccounts(session.accountId())
                : Set.of(session.accountId());
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : type.rows) {
            if (accounts.contains(StandInData.ownerOf(row)) && matches(row, keys, type)) {
                found.add(row);
            }
        }
        if (found.isEmpty()) {
            throw new Failure("No " + type.name + " has " + keys + ".");
        }
        for (JSONObject row : found) {
            if (action.equals("Delete")) {
                type.rows.remove(row);
            } else {
                values.forEach((path, value) -> put(row, path, value));
            }
        }
        return new String[] {action + "d " + type.name + ".", object(type, found.get(0), null)};
    }

    /** Creates, updates, upserts or deletes a row of the data extension the object names. */
    private String[] writeRow(String action, Element object, boolean upsert, MarketingCloudStandIn.Session session)
            throws Failure {
        String key = text(child(object, "CustomerKey"));
        JSONObject extension = extension(key.isEmpty() ? text(child(object, "Name")) : key, session);
        if (extension == null) {
            throw new Failure("No data extension has the CustomerKey or Name '" + key + "'.");
        }
        String name = extension.getString("Name");
        Map<String, JSONObject> fields = fields(extension);
        StandInData.ObjectType type = typeOf(extension);
        Map<String, Object> keys = pairs(child(object, "Keys"), "Key", type, fields, name);
        Map<String, Object> values = pairs(child(object, "Properties"), "Property", type, fields, name);
        List<String> primary = new ArrayList<>();
        for (JSONObject field : fields.values()) {
            if (field.getBoolean("IsPrimaryKey")) {
                primary.add(field.getString("Name"));
            }
        }
        for (String field : keys.keySet()) {
            if (!primary.contains(field)) {
                throw new Failure(field + " is not a primary key of " + name + ".", "KeyError", field);
            }
        }
        for (String field : primary) {
            if (!keys.containsKey(field) && values.containsKey(field)) {
                keys.put(field, values.remove(field));
            }
            if (keys.get(field) == null) {
                throw new Failure("The primary key " + field + " of " + name + " has no value.", "KeyError", field);
            }
        }
        if (primary.isEmpty() && !action.equals("Create")) {
            throw new Failure(name + " has no primary key: its rows cannot be " + action.toLowerCase() + "d.");
        }
        List<JSONObject> stored = rowsOf(extension);
        JSONObject row = null;
        for (JSONObject candidate : primary.isEmpty() ? List.<JSONObject>of() : stored) {
            row = row == null && matches(candidate, keys, type) ? candidate : row;
        }
        boolean add = !action.equals("Delete") && (upsert ? row == null : action.equals("Create"));
        if (add && row != null) {
            throw new Failure("Violation of the primary key of " + name + ": a row with " + keys + " exists.", "KeyError", primary.get(0));
        } else if (!add && row == null) {
            throw new Failure("No row of " + name + " has " + keys + ".", "KeyError", primary.get(0));
        }
        for (JSONObject field : fields.values()) {
            String column = field.getString("Name");
            boolean missing = add ? keys.get(column) == null && values.get(column) == null
                    : values.containsKey(column) && values.get(column) == null;
            if (field.optBoolean("IsRequired") && missing && !action.equals("Delete")) {
                throw new Failure("The field " + column + " of " + name + " is required.", "ValueError", column);
            }
        }
        JSONObject written = add ? new JSONObject() : row;
        if (action.equals("Delete")) {
            stored.remove(row);
        } else {
            keys.forEach((column, value) -> written.put(column, value));
            values.forEach((column, value) -> written.put(column, value));
        }
        if (add) {
            stored.add(written);
        }
        return new String[] {(add ? "Created" : action + "d") + " " + ROW, (add ? "<NewID>0</NewID>" : "")
                + object(type, written, extension.getString("CustomerKey"))};
    }

    /** The fields named in a Keys or Properties list with their values, checked against the extension's fields. */
    private static Map<String, Object> pairs(Element list, String item, StandInData.ObjectType type,
            Map<String, JSONObject> fields, String extension) throws Failure {
        Map<String, Object> pairs = new LinkedHashMap<>();
        for (Element pair : children(list, item)) {
            String name = text(child(pair, "Name"));
            String[] property = property(type, name);
            if (property == null) {
                throw new Failure("The field " + name + " is not in the data extension " + extension + ".", "ValueError", name);
            }
            Element element = child(pair, "Value");
            String value = element == null || element.getTextContent().isEmpty() ? null : element.getTextContent();
            JSONObject field = fields.get(property[0]);
            int length = field.optInt("MaxLength", 0);
            if (value != null && (property[1].equals("String") && length > 0 && value.length() > length
                    || field.getString("FieldType").equals("EmailAddress") && !value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) {
                throw new Failure("'" + value + "' does not fit the field " + property[0] + " of " + extension + ".", "ValueError", property[0]);
            }
            pairs.put(property[0], typed(property, value));
        }
        return pairs;
    }

    /** The type of DataExtensionObject[Name] (or [CustomerKey]) for a Retrieve: the extension's fields and rows. */
    StandInData.ObjectType rowType(String objectType, MarketingCloudStandIn.Session session) throws SoapEndpoint.Refusal {
        JSONObject extension = objectType.endsWith("]")
                ? extension(objectType.substring(ROW.length() + 1, objectType.length() - 1), session) : null;
        if (extension == null) {
            throw new SoapEndpoint.Refusal("Unable to find ObjectType " + objectType + ".");
        }
        return typeOf(extension);
    }

    /** A data extension's fields as the properties of a type, with its field types as data types, and its rows. */
    private StandInData.ObjectType typeOf(JSONObject extension) {
        JSONArray properties = new JSONArray();
        for (JSONObject field : fields(extension).values()) {
            String dataType = switch (field.getString("FieldType")) {
                case "Number" -> "Int64";
                case "Decimal" -> "Decimal";
                case "Boolean" -> "Boolean";
                case "Date" -> "DateTime";
                default -> "String";
            };
            properties.put(new JSONArray().put(field.getString("Name")).put(dataType));
        }
        StandInData.ObjectType type = new StandInData.ObjectType(ROW,
                new JSONObject().put("properties", properties).put("rows", new JSONArray())
                        .put("Client", extension.getJSONObject("Client")));
        type.rows.addAll(rowsOf(extension));
        return type;
    }

    /** The data extension with that CustomerKey or Name in the caller's enterprise, its own business unit's first. */
    private JSONObject extension(String key, MarketingCloudStandIn.Session session) {
        JSONObject found = null;
        Set<String> enterprise = data.enterpriseAccounts(session.accountId());
        for (JSONObject extension : data.objects.get("DataExtension").rows) {
            String owner = StandInData.ownerOf(extension);
            if ((key.equalsIgnoreCase(extension.optString("CustomerKey")) || key.equalsIgnoreCase(extension.optString("Name")))
                    && enterprise.contains(owner) && (found == null || owner.equals(session.accountId()))) {
                found = extension;
            }
        }
        return found;
    }

    /** The DataExtensionField rows of an extension by Name, in Ordinal order. */
    private Map<String, JSONObject> fields(JSONObject extension) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject field : data.objects.get("DataExtensionField").rows) {
            if (extension.getString("CustomerKey").equals(StandInData.value(field, "DataExtension.CustomerKey"))
                    && StandInData.ownerOf(extension).equals(StandInData.ownerOf(field))) {
                found.add(field);
            }
        }
        found.sort(Comparator.comparingInt(field -> field.getInt("Ordinal")));
        Map<String, JSONObject> byName = new LinkedHashMap<>();
        found.forEach(field -> byName.put(field.getString("Name"), field));
        return byName;
    }

    private List<JSONObject> rowsOf(JSONObject extension) {
        return rows.computeIfAbsent(extension.optString("ObjectID"), id -> new ArrayList<>());
    }

    /** Writes a row's fields as Properties/Property with Name and Value, as the API returns rows. */
    static void writeFields(StringBuilder out, JSONObject row, List<String> names) {
        out.append("<Properties>");
        for (String name : names) {
            Object value = row.opt(name);
            out.append("<Property><Name>").append(escape(name)).append("</Name><Value>")
                    .append(value == null || JSONObject.NULL.equals(value) ? "" : escape(value.toString())).append("</Value></Property>");
        }
        out.append("</Properties>");
    }

    /** The Object of a result: every property of an object, or a row's CustomerKey and fields. */
    private static String object(StandInData.ObjectType type, JSONObject row, String customerKey) {
        StringBuilder out = new StringBuilder("<Object xsi:type=\"" + type.name + "\">");
        List<String> names = type.properties.stream().map(property -> property[0]).toList();
        if (customerKey == null) {
            SoapEndpoint.writeProperties(out, row, names);
        } else {
            writeFields(out.append("<CustomerKey>").append(escape(customerKey)).append("</CustomerKey>"), row, names);
        }
        return out.append("</Object>").toString();
    }

    /** An object's leaf elements by dotted path (Client/ID as Client.ID), null for an xsi:nil one. */
    private static void flatten(Element parent, String prefix, Map<String, String> leaves) {
        for (Element element : children(parent, null)) {
            String path = prefix + element.getLocalName();
            if (!children(element, null).isEmpty()) {
                flatten(element, path + ".", leaves);
            } else {
                leaves.put(path, "true".equals(element.getAttributeNS(SoapEndpoint.XSI, "nil")) ? null : element.getTextContent());
            }
        }
    }

    /** The type's property as {Name, DataType}, matched without regard to case, else null. */
    private static String[] property(StandInData.ObjectType type, String name) {
        for (String[] property : type.properties) {
            if (property[0].equalsIgnoreCase(name)) {
                return property;
            }
        }
        return null;
    }

    /** A value as its property's data type holds it; an empty one of a type other than String is none. */
    private static Object typed(String[] property, String text) throws Failure {
        String type = property[1].toLowerCase();
        if (text == null || text.isBlank() && !type.equals("string")) {
            return null;
        }
        try {
            if (type.equals("boolean") && !text.trim().matches("(?i)true|false|1|0")) {
                throw new IllegalArgumentException(text);
            } else if (type.equals("boolean")) {
                return text.trim().equalsIgnoreCase("true") || text.trim().equals("1");
            } else if (type.equals("int32") || type.equals("int64") || type.equals("long")) {
                return new BigDecimal(text.trim()).longValueExact();
            } else if (type.equals("double") || type.equals("decimal")) {
                return new BigDecimal(text.trim());
            }
            SoapEndpoint.compare(type, text, text);
            return text;
        } catch (RuntimeException e) {
            throw new Failure("'" + text + "' is not a valid " + property[1] + " for " + property[0] + ".", "ValueError", property[0]);
        }
    }

    /** Whether the row holds each key's value, compared as the key's data type. */
    private static boolean matches(JSONObject row, Map<String, Object> keys, StandInData.ObjectType type) {
        for (Map.Entry<String, Object> key : keys.entrySet()) {
            Object value = StandInData.value(row, key.getKey());
            if (value == null || SoapEndpoint.compare(property(type, key.getKey())[1], value.toString(), key.getValue().toString()) != 0) {
                return false;
            }
        }
        return true;
    }

    /** Sets the value at a dotted path, making the objects on the way; no value removes it. */
    private static void put(JSONObject row, String path, Object value) {
        String[] parts = path.split("\\.");
        JSONObject node = row;
        for (int i = 0; i < parts.length - 1; i++) {
            if (node.optJSONObject(parts[i]) == null) {
                node.put(parts[i], new JSONObject());
            }
            node = node.getJSONObject(parts[i]);
        }
        node.put(parts[parts.length - 1], value);
    }

    private static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).toString();
    }
}
