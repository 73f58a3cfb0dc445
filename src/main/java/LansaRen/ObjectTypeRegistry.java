/*
 * Loads once, from a classpath properties file, the preset column types of objects that cannot be
 * described, into presetTypes: object name, then column name, then type.
 */
package LansaRen;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The column types of the objects that cannot be described (ClientID, APIObject, ...), read from
 * object-types.properties beside this class as "Object.Column=type".
 */
public class ObjectTypeRegistry {
    public static final Hashtable<String, Hashtable<String, String>> presetTypes = new Hashtable<String, Hashtable<String, String>>();

    public static synchronized void ensureLoaded() {
        // An empty table counts as not loaded, so a file with no entries is read again on every
        // call; synchronized keeps concurrent callers from loading twice.
        if (!presetTypes.isEmpty()) {
            return;
        }
        Properties types = new Properties();
        try (InputStream in = ObjectTypeRegistry.class.getResourceAsStream("object-types.properties")) {
            types.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("object-types.properties cannot be read", e);
        }
        for (String name : types.stringPropertyNames()) {
            int dot = name.indexOf('.');
            // Only the first dot splits the key, so "A.B.C" gives object "A" and column "B.C".
            presetTypes.computeIfAbsent(name.substring(0, dot), k -> new Hashtable<String, String>())
                .put(name.substring(dot + 1), types.getProperty(name));
        }
    }
}
