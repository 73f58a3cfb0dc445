package LansaRen;

import java.util.Map;

/**
 * Reads a caller's parameter map.
 */
public class MapAccess {
    public static Object get(Map params, String key) {
        return params.get(key);
    }
}
