package LansaRen;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A REST call over the connection's access token, to a URL with the request's parameters as query
 * string. Made with a HistoryQuery, its answer fills the context's result record (nested names
 * joined by "_", arrays kept as JSON text), which the query's handler makes rows of, or which is
 * the row; dispatched with a record, each element at its repeatelementxpath is a row.
 */
public class HistoryRequest {
    private SoapConnection connection;
    private RequestContext context;
    private HistoryQuery query;
    private String url;
    private final Hashtable<String, String> headers = new Hashtable<String, String>();
    private final List<QueryParameter> parameters = new ArrayList<QueryParameter>();

    public HistoryRequest() {
    }

    HistoryRequest(SoapConnection connection) {
        this.connection = connection;
    }

    public HistoryRequest(RequestContext context, HistoryQuery query) {
        this.context = context;
        this.query = query;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * A reset request forgets its URL: the next call names its own.
     */
    public void setReset(boolean reset) {
        if (reset) {
            url = null;
        }
    }

    public Hashtable<String, String> getHeaders() {
        return headers;
    }

    public List<QueryParameter> getParameters() {
        return parameters;
    }

    /**
     * Sends the call with the method and JSON body (null for none) and returns the JSON answer.
     */
    public Object send(String method, String body) throws ApiException {
        if (url == null) {
            throw ErrorFactory.create("500", "The REST request has no URL.");
        }
        SoapConnection api = connection != null ? connection : (SoapConnection) context.getProperty("connection");
        return api.rest(method, url + FilterBuilder.formatQueryString(parameters), headers, body);
    }

    /**
     * Sends the call; the answer (each member, for a repeating query over an array) fills the
     * context's result record, then the handler makes the rows, or the record is one.
     */
    public void execute(String method) throws ApiException {
        Object answer = send(method, null);
        for (Object item : query.isRepeat() ? select(answer, "/json") : List.of(answer)) {
            DataRecord result = context.getResult();
            flatten(item, "/json", "", result, query.getMappings());
            ResponseProcessor handler = query.getHandler();
            if (handler == null) {
                context.addResultRow();
                continue;
            }
            ArrayList<DataRecord> fields = new ArrayList<DataRecord>();
            for (String name : result.names()) {
                DataRecord field = new DataRecord();
                field.setValue("ColumnName", name);
                fields.add(field);
            }
            handler.onFields(fields);
            handler.prepareResult(query.getContext());
        }
    }

    /**
     * Runs the call the record describes (url, requesttype, repeatelementxpath): each element at
     * that path of the answer is written as a row of the context.
     */
    void dispatch(RequestContext context, DataRecord record) throws ApiException {
        this.context = context;
        url = record.get("url");
        for (Object item : select(send(record.get("requesttype"), null), record.get("repeatelementxpath"))) {
            flatten(item, "/json", "", context.getCurrentItem(), Map.of());
            context.commitRow();
        }
    }

    /**
     * The elements at a path such as /json/items/attributes, names compared without regard to
     * case; each array on the way stands for its members.
     */
    static List<Object> select(Object json, String path) {
        List<Object> nodes = expand(List.of(json));
        for (String part : StringUtils.defaultIfBlank(path, "").replaceFirst("^/?json(/|$)", "").split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            List<Object> next = new ArrayList<Object>();
            for (Object node : nodes) {
                Object child = node instanceof JSONObject ? get((JSONObject) node, part) : null;
                if (child != null) {
                    next.add(child);
                }
            }
            nodes = expand(next);
        }
        return nodes;
    }

    private static List<Object> expand(List<Object> nodes) {
        List<Object> all = new ArrayList<Object>();
        for (Object node : nodes) {
            if (node instanceof JSONArray) {
                ((JSONArray) node).forEach(all::add);
            } else {
                all.add(node);
            }
        }
        return all;
    }

    /**
     * The member of that name, without regard to case; null when there is none or it is null.
     */
    static Object get(JSONObject object, String name) {
        for (String key : object.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                return JSONObject.NULL.equals(object.get(key)) ? null : object.get(key);
            }
        }
        return null;
    }

    /**
     * Writes the node's values into the row: an object's members under their names joined by "_",
     * anything else (an array as JSON text) under the name; a mapped path is kept whole under its
     * mapped name.
     */
    private static void flatten(Object node, String path, String name, DataRecord row, Map<String, String> mappings) {
        String mapped = mappings.get(path.toLowerCase());
        if (mapped != null) {
            row.setValue(mapped, JSONObject.NULL.equals(node) ? null : node.toString());
        } else if (node instanceof JSONObject) {
            for (String key : ((JSONObject) node).keySet()) {
                flatten(((JSONObject) node).get(key), path + "/" + key, name.isEmpty() ? key : name + "_" + key, row, mappings);
            }
        } else {
            row.setValue(name.isEmpty() ? "value" : name, JSONObject.NULL.equals(node) ? null : node.toString());
        }
    }
}
