package LansaRen;

import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Lookups a script call makes: of parameter names, of the request it serves, of library files and
 * of the namespaces of the names it writes.
 */
public class ColumnLookup {
    /**
     * The namespace of a prefix an item does not declare: the anonymous namespace, per prefix.
     */
    static final String ANONYMOUS = "http://www.examplesoft.example/ns?RsbOps/v2/anonymous/";

    /**
     * A library file found by lookup.
     */
    public static class Location {
        public final String path;

        Location(String path) {
            this.path = path;
        }
    }

    public static String[] parseList(String list) {
        return XmlUtils.splitList(list, true);
    }

    public static boolean isBlank(String s) {
        return StringUtils.isBlank(s);
    }

    public static String escapeXml(String s) {
        return XmlUtils.escapeXml(s);
    }

    public static Enumeration keys(HashMap map) {
        return Collections.enumeration(map.keySet());
    }

    /**
     * A parameter name that is already qualified ("odata:select") is known and kept as given;
     * null for any other.
     */
    public static String find(String name) {
        return name.indexOf(':') > 0 ? name : null;
    }

    public static String getRequestPath(WebExchange request) {
        return request == null ? "" : request.getPath();
    }

    /**
     * The URL of the request the thread's connection serves, or "" without one.
     */
    public static String getBaseUrl() {
        ConnectionInfo connection = Connections.current();
        return connection == null || connection.getRequest() == null ? "" : connection.getRequest().getBaseUrl();
    }

    /**
     * The path with '~' standing for the user's home directory.
     */
    public static String resolveHomePath(EvalContext context, String path) {
        return path.replace("~", System.getProperty("user.home"));
    }

    /**
     * The library file of that relative path in a directory of the class path, or the path as
     * given when none holds it.
     */
    public static Location lookup(EvalContext context, String path) {
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            File candidate = new File(entry, path);
            if (candidate.isFile()) {
                return new Location(candidate.getPath());
            }
        }
        return new Location(path);
    }

    static String namespaceOf(ItemElement item, String prefix) {
        String url = item.resolvePrefix(prefix);
        return url != null ? url : ANONYMOUS + prefix + "/";
    }

    /**
     * The declarations, as attributes, of the prefixes of the item's names that are not declared
     * yet, which are then recorded as declared. The rss prefix is declared only with includeRss,
     * since rss: names are written as RSS's own elements.
     */
    public static String toAttributes(ItemElement item, Hashtable declared, boolean includeRss) {
        StringBuilder attributes = new StringBuilder();
        NamespaceFormatter formatter = new NamespaceFormatter();
        for (Object name : item.getNames()) {
            int colon = ((String) name).indexOf(':');
            String prefix = colon > 0 ? ((String) name).substring(0, colon) : null;
            if (prefix != null && declared.get(prefix) == null && (includeRss || !prefix.equals("rss"))) {
                formatter.set(prefix, namespaceOf(item, prefix));
                declared.put(prefix, formatter.declaration);
                attributes.append(" " + formatter.declaration);
            }
        }
        return attributes.toString();
    }

    // --- Statements ---

    /**
     * The descriptor a record's value is read by: the column name; null for no name.
     */
    public static Descriptor findDescriptor(String name) {
        return XmlUtils.isEmpty(name) ? null : new Descriptor(name);
    }
}
