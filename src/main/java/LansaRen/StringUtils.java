package LansaRen;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Text helpers the driver and its handlers share. A null text counts as empty wherever that is
 * asked.
 */
public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static String defaultIfBlank(String s, String defaultValue) {
        return isBlank(s) ? defaultValue : s;
    }

    /**
     * Equal text, whatever the case: status codes come back as "OK" where the batch writer
     * compares them with "ok".
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isEqual(String a, String b) {
        return equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean contains(String s, String part, boolean ignoreCase) {
        if (s == null || part == null) {
            return false;
        }
        return ignoreCase ? s.toLowerCase().contains(part.toLowerCase()) : s.contains(part);
    }

    /**
     * The index of the first item equal to value without regard to case; -1 for none.
     */
    public static int indexOf(String[] items, String value) {
        for (int i = 0; items != null && i < items.length; i++) {
            if (equalsIgnoreCase(items[i], value)) {
                return i;
            }
        }
        return -1;
    }

    public static boolean contains(String[] items, String value) {
        return indexOf(items, value) >= 0;
    }

    public static String toUpperCase(String s) {
        return s == null ? null : s.toUpperCase();
    }

    /**
     * A name without the brackets or quotes it is given in ([name], "name", `name`).
     */
    public static String normalizeName(String name) {
        if (name != null && name.length() > 1 && "[\"`".indexOf(name.charAt(0)) >= 0 && name.charAt(name.length() - 1) == (name.charAt(0) == '[' ? ']' : name.charAt(0))) {
            return name.substring(1, name.length() - 1);
        }
        return name;
    }

    /**
     * Splits on the separator taken as plain text.
     */
    public static String[] split(String s, String separator) {
        return s.split(Pattern.quote(separator), -1);
    }

    public static String[] split(String s, char separator) {
        return split(s, String.valueOf(separator));
    }

    /**
     * "true" or "false" in any case; anything else gives the default.
     */
    public static boolean toBoolean(String s, boolean defaultValue) {
        if (s != null && (s.trim().equalsIgnoreCase("true") || s.trim().equalsIgnoreCase("false"))) {
            return s.trim().equalsIgnoreCase("true");
        }
        return defaultValue;
    }

    public static boolean parseBoolean(String s, boolean defaultValue) {
        return toBoolean(s, defaultValue);
    }

    public static int parseInt(String s, int defaultValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /**
     * Fills {0}, {1}, ... with the arguments.
     */
    public static String format(String pattern, Object... args) {
        String result = pattern;
        for (int i = 0; args != null && i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }

    public static String asString(Object value) {
        return String.valueOf(value);
    }

    public static String getSystemProperty(String name, String defaultValue) {
        return System.getProperty(name, defaultValue);
    }

    public static String getMessage(RequestException e) {
        return ExceptionFormatter.format(e);
    }

    public static String newGuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Letters and digits only, e.g. "Client.ID" gives "ClientID".
     */
    public static String toCompactName(String name) {
        return name.replaceAll("[^A-Za-z0-9]", "");
    }

    /**
     * A setting's value as the log shows it: the product's secret settings are masked.
     */
    public static String formatForLog(String name, String value, ProductInfo product) {
        return product.isSecret(name) && !isEmpty(value) ? "********" : value;
    }

    /**
     * Copies every value of the source into the target; a name the target holds already is
     * replaced only when overwrite is set.
     */
    public static void copyFields(DataRecord source, DataRecord target, boolean overwrite) {
        for (String name : source.names()) {
            if (overwrite || target.getCount(name) == 0) {
                for (int i = 0; i < source.getCount(name); i++) {
                    target.setValue(name, i, source.getValue(name, i));
                }
            }
        }
    }

    public static void applyFilters(DataRecord filters, DataRecord request, boolean overwrite) {
        copyFields(filters, request, overwrite);
    }

    /**
     * Tells the API call where a SOAP fault keeps its message and its code.
     */
    public static void setFaultPaths(DataRecord request, String[] messagePaths, String[] codePaths) {
        request.setValue("FaultStringPaths", String.join(",", messagePaths));
        request.setValue("FaultCodePaths", String.join(",", codePaths));
    }

    // --- Script engine ---

    public static boolean isAbsolute(String path) {
        return new java.io.File(path).isAbsolute();
    }

    /**
     * The path taken relative to the directory (the path alone when there is no directory).
     */
    public static String resolvePath(String directory, String path) {
        return isEmpty(directory) ? path : new java.io.File(directory, path).getPath();
    }

    public static boolean fileExists(String path) {
        return path != null && new java.io.File(path).isFile();
    }

    public static boolean textEquals(String a, String b) {
        return equalsIgnoreCase(a, b);
    }
}
