package LansaRen;

/**
 * Simple names: every character other than a letter, a digit or "_" becomes "_", e.g.
 * "Client.ID" gives "Client_ID".
 */
public class NameUtils {
    public static String toSimpleName(String name) {
        return name.replaceAll("[^A-Za-z0-9_]", "_");
    }

    public static String toSafeName(String name) {
        return toSimpleName(name);
    }
}
