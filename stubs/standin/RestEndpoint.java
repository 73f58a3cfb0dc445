// Stand-in for the Salesforce Marketing Cloud API, for tests and tries: its REST endpoints on {sub}.rest.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.sun.net.httpserver.HttpExchange;

/**
 * The REST calls of the REST tables and procedures over the tables of stubs/marketingcloud-rest.json
 * (or the standin.restData property), kept in memory: lists with $filter, $orderBy, $page, $pageSize
 * and the table's parameters, records by id or key:{key}, writes, the asset query, the contact search,
 * journey versions, audit logs and history, transactional sends and the SMS queue MO history. Every
 * call shows a token the stand-in issued as Authorization: Bearer. A table's settings: path (GET lists
 * or gets one, POST creates, PUT updates, DELETE deletes, unless readOnly), id (its field; idKind
 * number counts up, given must be sent, else a new UUID), key (the field key:{key} finds), list (the
 * list answer's field; none answers an array), params (query parameters to fields compared for
 * equality), required, defaults, modified (the date field writes set).
 */
final class RestEndpoint {

    /** A call the API refuses, with its HTTP status. */
    private static final class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private record Answer(int status, Object body) {
    }

    private static final Map<String, String> OPERATORS = Map.of("eq", "equal", "neq", "notEqual", "ne", "notEqual",
            "lt", "lessThan", "lte", "lessThanOrEqual", "gt", "greaterThan", "gte", "greaterThanOrEqual", "like", "like");

    private final MarketingCloudStandIn standIn;
    private final JSONObject root;
    private final JSONObject tables;
    /**
     * Writes change only these in-memory rows, so creates, updates, deletes and sends last only
     * while the process runs and start again from the JSON file, unlike the service, which keeps
     * them.
     */
    private final Map<String, List<JSONObject>> rows = new HashMap<>();

    RestEndpoint(MarketingCloudStandIn standIn) throws IOException {
        this.standIn = standIn;
        root = new JSONObject(Files.readString(Path.of(System.getProperty("standin.restData", "stubs/marketingcloud-rest.json")),
                StandardCharsets.UTF_8));
        tables = root.getJSONObject("tables");
        for (String table : tables.keySet()) {
            List<JSONObject> list = new ArrayList<>();
            for (Object row : (JSONArray) tables.getJSONObject(table).remove("rows")) {
                list.add((JSONObject) row);
            }
            rows.put(table, list);
        }
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            // Only the token's existence and expiry are checked; the session's business unit is
            // never used to separate data, so every business unit sees and changes the same rows,
            // unlike the service, where data belongs to a business unit.
            if (!authorization.regionMatches(true, 0, "Bearer ", 0, 7) || standIn.session(authorization.substring(7)) == null) {
                throw new Refusal(401, "Not Authorized");
            }
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            Object body = text.isEmpty() ? new JSONObject() : new JSONTokener(text).nextValue();
            if (!(body instanceof JSONObject || body instanceof JSONArray)) {
                throw new Refusal(400, "The request body is not a JSON object or array.");
            }
            answer = call(exchange.getRequestMethod(), exchange.getRequestURI().getPath().replaceAll("/+$", ""),
                    MarketingCloudStandIn.formParameters(exchange.getRequestURI().getRawQuery()), body);
        } catch (Refusal e) {
            answer = new Answer(e.status, error(e.getMessage(), e.status));
        } catch (JSONException | IllegalArgumentException | DateTimeException | ClassCastException e) {
            answer = new Answer(400, error(e.getMessage(), 400));
        }
        MarketingCloudStandIn.send(exchange, answer.status(), "application/json",
                answer.body() == null ? "" : answer.body().toString());
    }

    private static JSONObject error(String message, int status) {
        return new JSONObject().put("message", String.valueOf(message)).put("errorcode", status);
    }

    private Answer call(String method, String path, JSONObject query, Object body) throws Refusal {
        String[] parts = path.split("/");
        JSONObject object = body instanceof JSONObject ? (JSONObject) body : new JSONObject();
        switch (method + " " + path) {
            case "GET /asset/v1/content/assets/salutations":
                JSONObject salutations = new JSONObject();
                JSONObject ids = root.getJSONObject("salutations");
                for (String name : ids.keySet()) {
                    find("assets", ids.get(name).toString()).forEach(asset -> salutations.put(name, asset));
                }
                return new Answer(200, salutations);
            case "POST /asset/v1/content/assets/query":
                return new Answer(200, queryAssets(object));
            case "POST /contacts/v1/attributes/search":
                return new Answer(200, searchContacts(object, query));
            case "POST /interaction/v1/interactions/journeyhistory/search":
                String start = object.optString("start");
                String end = object.optString("end");
                return new Answer(200, page(select("journeyHistory", query,
                        row -> (start.isEmpty() || order(value(row, "transactionTime"), start) > 0)
                                && (end.isEmpty() || order(value(row, "transactionTime"), end) < 0)), query, "items"));
            case "POST /messaging/v1/email/messages":
                return sendMessages(null, object);
            default:
        }
        if (method.equals("GET") && path.startsWith("/sms/v1/queueMO/history/")) {
            return new Answer(200, single("queueMO", parts[5], query));
        } else if (method.equals("GET") && path.startsWith("/platform/v1/ens-subscriptions-by-cb/")) {
            return new Answer(200, page(select("subscriptions", query,
                    row -> parts[4].equals(String.valueOf(value(row, "callbackId")))), query, ""));
        } else if (method.equals("POST") && path.startsWith("/messaging/v1/email/messages/") && parts.length == 6) {
            return sendMessages(parts[5], object);
        } else if (method.equals("GET") && path.matches("/interaction/v1/interactions/[^/]+/audit/[^/]+")) {
            Object key = single("journeys", parts[4], new JSONObject()).get("key");
            return new Answer(200, page(select("journeyAuditLogs", query, row -> key.equals(row.get("key"))
                    && (parts[6].equalsIgnoreCase("all") || parts[6].equalsIgnoreCase(row.getString("action")))),
                    query, "items"));
        }
        for (String table : tables.keySet()) {
            JSONObject config = tables.getJSONObject(table);
            String base = config.optString("path");
            String segment = base.isEmpty() || !(path + "/").startsWith(base + "/") ? "/"
                    : path.substring(base.length()).replaceFirst("^/", "");
            if (segment.contains("/")) {
                continue;
            } else if (method.equals("GET")) {
                return new Answer(200, segment.isEmpty() ? list(table, query) : single(table, segment, query));
            } else if (config.optBoolean("readOnly")) {
                throw new Refusal(405, "The " + table + " are read-only: no " + method + " " + path + ".");
            } else if (method.equals("DELETE") && !segment.isEmpty()) {
                delete(table, segment, query);
                return new Answer(200, null);
            } else if (method.equals("POST") && segment.isEmpty() || method.equals("PUT")) {
                JSONArray done = new JSONArray();
                for (Object item : body instanceof JSONArray ? (JSONArray) body : new JSONArray().put(body)) {
                    done.put(method.equals("POST") ? create(table, (JSONObject) item)
                            : update(table, segment, (JSONObject) item));
                }
                return new Answer(method.equals("POST") ? 201 : 200, body instanceof JSONArray ? done : done.get(0));
            }
        }
        // Every call not matched above or by a table's path ends here with 404, although the
        // service answers many more REST routes.
        throw new Refusal(404, "The stand-in serves no " + method + " " + path + ".");
    }

    /** A list answer: one page of the rows, under the table's list field, or a bare array. */
    private static Object page(List<JSONObject> rows, JSONObject query, String list) throws Refusal {
        int page = Integer.parseInt(param(query, "$page", "1"));
        int size = Integer.parseInt(param(query, "$pageSize", "50"));
        if (page < 1 || size < 1) {
            throw new Refusal(400, "$page and $pageSize must be positive.");
        }
        int count = rows.size();
        JSONArray items = new JSONArray(rows.subList(Math.min(count, (page - 1) * size), Math.min(count, page * size)));
        return list.isEmpty() ? items
                : new JSONObject().put("count", count).put("page", page).put("pageSize", size).put(list, items);
    }

    private Object list(String table, JSONObject query) throws Refusal {
        List<JSONObject> found = select(table, query, row -> true);
        if (table.equals("journeys")) {
            // The latest version of each journey unless mostRecentVersionOnly=false; activities with extras.
            boolean latest = !param(query, "mostRecentVersionOnly", "true").equalsIgnoreCase("false");
            List<JSONObject> journeys = new ArrayList<>();
            for (JSONObject row : found) {
                if (!(latest && found.stream()
                        .anyMatch(r -> r.get("key").equals(row.get("key")) && r.getInt("version") > row.getInt("version")))) {
                    JSONObject copy = new JSONObject(row.toString());
                    if (!param(query, "extras", "").matches("(?i)all|activities")) {
                        copy.remove("activities");
                    }
                    journeys.add(copy);
                }
            }
            found = journeys;
        }
        return page(found, query, tables.getJSONObject(table).optString("list"));
    }

    /** The rows of a table that the filter, the table's parameters and $filter select, in $orderBy order. */
    private List<JSONObject> select(String table, JSONObject query, Predicate<JSONObject> filter) throws Refusal {
        JSONObject params = tables.getJSONObject(table).optJSONObject("params", new JSONObject());
        for (String name : query.keySet()) {
            String param = key(params, name);
            // The messages' type, such as notSent, is the end of their eventCategoryType.
            boolean type = table.equals("messages") && name.equalsIgnoreCase("type");
            filter = param == null ? filter : filter.and(comparison(params.getString(param), type ? "like" : "equal",
                    (type ? "%.Email" : "") + query.getString(name)));
        }
        String expression = param(query, "$filter", "").trim();
        if (!expression.isEmpty()) {
            String[] parts = expression.split("\\s+", 3);
            if (parts.length < 3 || !OPERATORS.containsKey(parts[1].toLowerCase())) {
                throw new Refusal(400, "Unsupported $filter: " + expression
                        + ". Use {property} {eq|neq|lt|lte|gt|gte|like} {value}.");
            }
            filter = filter.and(comparison(parts[0], OPERATORS.get(parts[1].toLowerCase()),
                    parts[2].replaceAll("^'(.*)'$", "$1")));
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : rows.get(table)) {
            if (filter.test(row)) {
                found.add(row);
            }
        }
        String[] order = param(query, "$orderBy", "").trim().split("\\s+");
        if (!order[0].isEmpty()) {
            found.sort(by(order[0], order[order.length - 1]));
        }
        return found;
    }

    /**
     * The asset query: page, query (property, simpleOperator and value, or leftOperand, logicalOperator
     * and rightOperand), sort and fields.
     */
    private Object queryAssets(JSONObject body) throws Refusal {
        List<JSONObject> found = select("assets", new JSONObject(),
                body.has("query") ? assetFilter(body.getJSONObject("query")) : row -> true);
        Comparator<JSONObject> sort = null;
        for (Object each : body.optJSONArray("sort", new JSONArray())) {
            JSONObject field = (JSONObject) each;
            Comparator<JSONObject> next = by(field.getString("property"), field.optString("direction", "ASC"));
            sort = sort == null ? next : sort.thenComparing(next);
        }
        if (sort != null) {
            found.sort(sort);
        }
        JSONArray fields = body.optJSONArray("fields");
        for (int i = 0; fields != null && i < found.size(); i++) {
            JSONObject asset = new JSONObject().put("id", found.get(i).get("id"));
            for (Object field : fields) {
                String name = key(found.get(i), field.toString());
                asset.putOpt(name, name == null ? null : found.get(i).get(name));
            }
            found.set(i, asset);
        }
        JSONObject page = body.optJSONObject("page", new JSONObject());
        return page(found, new JSONObject().putOpt("$page", page.opt("page")).putOpt("$pageSize", page.opt("pageSize")), "items");
    }

    private static Predicate<JSONObject> assetFilter(JSONObject query) throws Refusal {
        if (!query.has("leftOperand")) {
            return comparison(query.getString("property"), query.getString("simpleOperator"), query.opt("value"));
        }
        Predicate<JSONObject> left = assetFilter(query.getJSONObject("leftOperand"));
        Predicate<JSONObject> right = assetFilter(query.getJSONObject("rightOperand"));
        switch (query.optString("logicalOperator").toUpperCase()) {
            case "AND":
                return left.and(right);
            case "OR":
                return left.or(right);
            default:
                throw new Refusal(400, "Unknown logicalOperator " + query.optString("logicalOperator") + ".");
        }
    }

    /** A test of the value at a row's property path against a given value. */
    private static Predicate<JSONObject> comparison(String path, String operator, Object given) throws Refusal {
        if (!operator.matches("equal|notEqual|(less|greater)Than(OrEqual)?|like|contains|isNull|isNotNull")) {
            throw new Refusal(400, "Unknown simpleOperator " + operator + ".");
        }
        return row -> {
            Object actual = value(row, path);
            if (actual == null || operator.endsWith("Null")) {
                return (actual == null) == operator.equals("isNull");
            } else if (operator.equals("like") || operator.equals("contains")) {
                String pattern = String.valueOf(given);
                boolean whole = operator.equals("like") && pattern.contains("%");
                return SoapEndpoint.like(actual.toString(), whole ? pattern : "%" + pattern + "%");
            }
            int order = order(actual, given);
            return switch (operator) {
                case "equal" -> order == 0;
                case "notEqual" -> order != 0;
                case "lessThan" -> order < 0;
                case "lessThanOrEqual" -> order <= 0;
                case "greaterThan" -> order > 0;
                default -> order >= 0;
            };
        };
    }

    /** Orders a row's value against a given one as the row value's type says: number, boolean, date and time, else text. */
    private static int order(Object actual, Object given) {
        String a = actual.toString();
        String b = String.valueOf(given);
        boolean time = a.matches("\\d{4}-\\d\\d-\\d\\d.*");
        String type = actual instanceof Number ? "decimal" : actual instanceof Boolean ? "boolean" : time ? "datetime" : "";
        String offset = "([+-]\\d\\d)(\\d\\d)$";
        return SoapEndpoint.compare(type, time ? a.replaceFirst(offset, "$1:$2") : a, time ? b.replaceFirst(offset, "$1:$2") : b);
    }

    private static Comparator<JSONObject> by(String path, String direction) {
        Comparator<JSONObject> order = (a, b) -> {
            Object x = value(a, path);
            Object y = value(b, path);
            return x == null || y == null ? Boolean.compare(x != null, y != null) : order(x, y);
        };
        return direction.equalsIgnoreCase("desc") ? order.reversed() : order;
    }

    /** The value at a dotted property path, names matched without regard to case; null when there is none. */
    private static Object value(JSONObject row, String path) {
        Object node = row;
        for (String part : path.split("\\.")) {
            String name = node instanceof JSONObject ? key((JSONObject) node, part) : null;
            node = name == null ? null : ((JSONObject) node).get(name);
        }
        return JSONObject.NULL.equals(node) ? null : node;
    }

    /** The object's own spelling of a name, or null. */
    private static String key(JSONObject object, String name) {
        for (String key : object.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                return key;
            }
        }
        return null;
    }

    /** The object's own spelling of a name, or the name when it has none. */
    private static String spelling(JSONObject object, String name) {
        return Objects.requireNonNullElse(key(object, name), name);
    }

    private static String param(JSONObject query, String name, String otherwise) {
        String key = key(query, name);
        return key == null ? otherwise : query.get(key).toString();
    }

    /** The rows whose id is the segment, or whose key is the one in key:{key}. */
    private List<JSONObject> find(String table, String segment) {
        JSONObject config = tables.getJSONObject(table);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : rows.get(table)) {
            if (segment.equalsIgnoreCase(String.valueOf(value(row, config.getString("id"))))
                    || config.has("key") && segment.equals("key:" + value(row, config.getString("key")))) {
                found.add(row);
            }
        }
        return found;
    }

    /** One record; for journeys the version that versionNumber names, else the latest one found. */
    private JSONObject single(String table, String segment, JSONObject query) throws Refusal {
        List<JSONObject> found = versions(table, find(table, segment), param(query, "versionNumber", null), false);
        if (found.isEmpty()) {
            throw new Refusal(404, "No " + table + " record has the id or key " + segment + ".");
        }
        return found.get(0);
    }

    /** Journeys: the versions of the found journey with the given number, or all of them when asked; latest first. */
    private List<JSONObject> versions(String table, List<JSONObject> found, String version, boolean all) {
        if (table.equals("journeys") && !found.isEmpty() && (version != null || all)) {
            Object key = found.get(0).get("key");
            found = new ArrayList<>(rows.get(table).stream().filter(row -> key.equals(row.get("key"))
                    && (version == null || version.equals(row.get("version").toString()))).toList());
        }
        found.sort(by("version", "desc"));
        return found;
    }

    private JSONObject create(String table, JSONObject fields) throws Refusal {
        JSONObject config = tables.getJSONObject(table);
        String id = config.getString("id");
        JSONObject row = new JSONObject(config.optJSONObject("defaults", new JSONObject()).toString());
        merge(row, fields);
        if (config.optString("idKind").equals("number")) {
            row.put(id, rows.get(table).stream().mapToLong(r -> r.getLong(id)).max().orElse(0) + 1);
        } else if (!config.optString("idKind").equals("given")) {
            row.put(id, UUID.randomUUID().toString());
        }
        if (config.has("key") && value(row, config.getString("key")) == null) {
            row.put(config.getString("key"), UUID.randomUUID().toString());
        }
        for (Object name : config.optJSONArray("required", new JSONArray())) {
            if (value(row, name.toString()) == null) {
                throw new Refusal(400, name + " is required.");
            }
        }
        if (!find(table, String.valueOf(value(row, id))).isEmpty()
                || config.has("key") && !find(table, "key:" + value(row, config.getString("key"))).isEmpty()) {
            throw new Refusal(400, "The " + table + " record with this " + id + " or key exists already.");
        }
        touch(config, row);
        rows.get(table).add(row);
        audit(table, row, "Create");
        return row;
    }

    /** Merges the fields into the record that the segment names, or else the fields' id or key (and version). */
    private JSONObject update(String table, String segment, JSONObject fields) throws Refusal {
        JSONObject config = tables.getJSONObject(table);
        String id = config.getString("id");
        String target = !segment.isEmpty() ? segment
                : Objects.toString(value(fields, id), "key:" + value(fields, config.optString("key", id)));
        String version = Objects.toString(value(fields, "version"), null);
        JSONObject row = versions(table, find(table, target), version, false).stream().findFirst()
                .orElseThrow(() -> new Refusal(404, "No " + table + " record has the id or key " + target + "."));
        fields.remove(id);
        merge(row, fields);
        touch(config, row);
        audit(table, row, "Modify");
        return row;
    }

    /** Deletes the record; for a journey the version that versionNumber names, else all its versions. */
    private void delete(String table, String segment, JSONObject query) throws Refusal {
        List<JSONObject> found = versions(table, find(table, segment), param(query, "versionNumber", null), true);
        if (found.isEmpty()) {
            throw new Refusal(404, "No " + table + " record has the id or key " + segment + ".");
        }
        for (JSONObject row : found) {
            rows.get(table).remove(row);
            audit(table, row, "Delete");
        }
    }

    /** Names are matched without regard to case, as the API does; a field keeps the spelling it has. */
    private static void merge(JSONObject target, JSONObject source) {
        for (String given : source.keySet()) {
            Object value = source.get(given);
            String name = spelling(target, given);
            if (value instanceof JSONObject && target.opt(name) instanceof JSONObject) {
                merge(target.getJSONObject(name), (JSONObject) value);
            } else {
                target.put(name, value);
            }
        }
    }

    private static void touch(JSONObject config, JSONObject row) {
        if (config.has("modified")) {
            row.put(spelling(row, config.getString("modified")), now());
        }
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** A journey's write goes into its audit log. */
    private void audit(String table, JSONObject journey, String action) {
        if (table.equals("journeys")) {
            rows.get("journeyAuditLogs").add(new JSONObject().put("key", journey.get("key")).put("id", journey.get("id"))
                    .put("versionNumber", journey.get("version")).put("action", action).put("auditTime", now()));
        }
    }

    /** The contact search: the values of request.attributes (all when none) for each contact. */
    private Object searchContacts(JSONObject body, JSONObject query) throws Refusal {
        List<String> known = new ArrayList<>();
        for (JSONObject set : rows.get("attributeSets")) {
            for (Object attribute : set.getJSONArray("attributes")) {
                known.add(((JSONObject) attribute).getString("fullyQualifiedName"));
            }
        }
        List<String> keys = new ArrayList<>();
        for (Object attribute : body.optJSONObject("request", new JSONObject()).optJSONArray("attributes", new JSONArray())) {
            String key = ((JSONObject) attribute).getString("key");
            if (known.stream().noneMatch(key::equalsIgnoreCase)) {
                throw new Refusal(400, "Unknown attribute key " + key + ".");
            }
            keys.add(key);
        }
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject contact : select("contacts", query, row -> true)) {
            JSONArray values = new JSONArray();
            for (String key : keys.isEmpty() ? known : keys) {
                Object value = value(contact, key);
                values.put(new JSONObject().put("key", key).put("value", value == null ? JSONObject.NULL : value));
            }
            items.add(new JSONObject().put("values", values));
        }
        return page(items, query, "items");
    }

    /** A transactional send to each of recipients, or to recipient (with the path's messageKey); sent if the definition is active. */
    private Answer sendMessages(String messageKey, JSONObject body) throws Refusal {
        JSONObject definition = single("sendDefinitions", body.getString(spelling(body, "definitionKey")), new JSONObject());
        boolean active = String.valueOf(value(definition, "status")).equalsIgnoreCase("Active");
        JSONArray recipients = body.has(spelling(body, "recipients")) ? body.getJSONArray(spelling(body, "recipients"))
                : new JSONArray().put(body.getJSONObject(spelling(body, "recipient")).putOpt("messageKey", messageKey));
        JSONArray responses = new JSONArray();
        for (Object each : recipients) {
            JSONObject recipient = (JSONObject) each;
            String key = Objects.toString(value(recipient, "messageKey"), UUID.randomUUID().toString());
            if (!find("messages", key).isEmpty()) {
                throw new Refusal(400, "The messageKey " + key + " was used already.");
            }
            JSONObject info = new JSONObject().put("contactKey", recipient.getString(spelling(recipient, "contactKey"))).putOpt("to", value(recipient, "to"))
                    .putOpt("statusMessage", active ? null : "The definition is not active.");
            // The send is only recorded as a messages row with a Sent or NotSent category; no
            // email is delivered, unlike the service, which sends to each recipient.
            rows.get("messages").add(new JSONObject().put("messageKey", key).put("definitionKey", value(definition, "definitionKey"))
                    .put("eventCategoryType", "TransactionalSendEvents.Email" + (active ? "Sent" : "NotSent"))
                    .put("timestamp", now()).put("info", info));
            responses.put(new JSONObject().put("messageKey", key));
        }
        return new Answer(202, new JSONObject().put("requestId", UUID.randomUUID().toString()).put("errorcode", 0)
                .put("responses", responses));
    }
}
