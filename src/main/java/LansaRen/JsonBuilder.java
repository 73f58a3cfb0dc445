/*
 * Builds one JSON object in memory from values set at paths and writes it out as text. set walks a
 * path, creating objects and arrays as needed, and stores a string, number, boolean or JSON null;
 * remove deletes a member, and toString gives the body.
 */
package LansaRen;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a JSON request body from values set at paths such as "/json/query/property" or
 * "/json/sort[0]/direction": "json" is the body itself, a name[i] part is the i-th member of an
 * array, and empty parts are skipped.
 */
public class JsonBuilder {
    private final JSONObject root = new JSONObject();

    public void set(String path, String value, JsonType type) {
        Object node = root;
        // A leading json or /json part is stripped, so "/json/a/b" gives parts a and b; "/json"
        // alone gives one empty part, which is skipped and sets nothing.
        String[] parts = path.replaceFirst("^/?json(/|$)", "").split("/");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].isEmpty()) {
                continue;
            }
            boolean last = i == parts.length - 1;
            String name = parts[i].replaceFirst("\\[\\d+\\]$", "");
            // For "sort[0]" name is "sort" and index 0, the digits between the '[' after the name
            // and the final ']'; without brackets index is -1.
            int index = name.length() < parts[i].length() ? Integer.parseInt(parts[i].substring(name.length() + 1, parts[i].length() - 1)) : -1;
            JSONObject parent = (JSONObject) node;
            if (index >= 0) {
                JSONArray array = parent.optJSONArray(name);
                if (array == null) {
                    parent.put(name, array = new JSONArray());
                }
                if (last) {
                    array.put(index, typed(value, type));
                } else {
                    if (array.optJSONObject(index) == null) {
                        array.put(index, new JSONObject());
                    }
                    node = array.getJSONObject(index);
                }
            } else if (last) {
                parent.put(name, typed(value, type));
            } else {
                // An existing member that is not an object is replaced by an empty object.
                if (parent.optJSONObject(name) == null) {
                    parent.put(name, new JSONObject());
                }
                node = parent.getJSONObject(name);
            }
        }
    }

    /**
     * Removes the member at a path of object members, such as "/json/query".
     */
    public void remove(String path) {
        // Only a /json/ prefix is stripped here and brackets are not read, so each part must name
        // an object member; a missing step leaves the body unchanged.
        String[] parts = path.replaceFirst("^/?json/", "").split("/");
        JSONObject node = root;
        for (int i = 0; node != null && i < parts.length - 1; i++) {
            node = node.optJSONObject(parts[i]);
        }
        if (node != null) {
            node.remove(parts[parts.length - 1]);
        }
    }

    private static Object typed(String value, JsonType type) {
        if (value == null) {
            return JSONObject.NULL;
        } else if (type == JsonType.NUMBER) {
            return new BigDecimal(value.trim());
        } else if (type == JsonType.BOOLEAN) {
            return Boolean.parseBoolean(value.trim());
        }
        return value;
    }

    @Override
    public String toString() {
        return root.toString();
    }
}
