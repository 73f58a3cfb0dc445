package LansaRen;

import java.util.ArrayList;
import java.util.List;

/**
 * XML text and name helpers; the plain text helpers are those of StringUtils.
 */
public class XmlUtils {
    public static boolean isNullOrEmpty(String s) {
        return StringUtils.isEmpty(s);
    }

    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return StringUtils.equalsIgnoreCase(a, b);
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        return s != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
        return s != null && s.length() >= suffix.length()
            && s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
    }

    public static String format(String pattern, Object... args) {
        return StringUtils.format(pattern, args);
    }

    public static boolean toBoolean(String s, boolean defaultValue) {
        return StringUtils.toBoolean(s, defaultValue);
    }

    public static boolean parseBoolean(String s, boolean defaultValue) {
        return StringUtils.toBoolean(s, defaultValue);
    }

    /**
     * A boolean column's false value: "false" in any case, or "0".
     */
    public static boolean isFalse(String s) {
        return s != null && (s.trim().equalsIgnoreCase("false") || s.trim().equals("0"));
    }

    public static String toBooleanString(boolean value) {
        return value ? "true" : "false";
    }

    public static String valueOrDefault(String s, String defaultValue) {
        return isNullOrEmpty(s) ? defaultValue : s;
    }

    public static String defaultIfEmpty(String s, String defaultValue) {
        return valueOrDefault(s, defaultValue);
    }

    public static int toInt(String s, int defaultValue) {
        return StringUtils.parseInt(s, defaultValue);
    }

    public static String[] split(String s, String separator) {
        return StringUtils.split(s, separator);
    }

    /**
     * The non-empty items of a separated list, trimmed when asked.
     */
    public static String[] splitList(String s, boolean trim, String separator) {
        List<String> items = new ArrayList<String>();
        for (String item : isNullOrEmpty(s) ? new String[0] : split(s, separator)) {
            String value = trim ? item.trim() : item;
            if (!value.isEmpty()) {
                items.add(value);
            }
        }
        return items.toArray(new String[0]);
    }

    public static String getErrorMessage(Throwable e) {
        return ExceptionFormatter.format(e);
    }

    public static String collapseName(String name) {
        return StringUtils.toCompactName(name);
    }

    public static String escapeXml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * A field name as a column name: trimmed, with control characters removed.
     */
    public static String cleanName(String name) {
        return name == null ? null : name.replaceAll("\\p{Cntrl}", "").trim();
    }

    /**
     * Adds the name to the list, with a number appended when the list holds it already (compared
     * without case when ignoreCase is set, the list then keeping lower-case names), and returns
     * the name given.
     */
    public static String registerName(List<String> names, String name, boolean ignoreCase) {
        String unique = name;
        for (int n = 1; names.contains(ignoreCase ? unique.toLowerCase() : unique); n++) {
            unique = name + n;
        }
        names.add(ignoreCase ? unique.toLowerCase() : unique);
        return unique;
    }

    /**
     * Starts a new element on the output: a row half built is dropped, and with copyValues the
     * source's values begin the new one.
     */
    public static void startElement(OutputTarget output, DataRecord source, boolean copyValues) {
        output.clear();
        if (copyValues) {
            for (String name : source.names()) {
                output.setValue(name, source.getValue(name));
            }
        }
    }

    // --- Script engine ---

    /**
     * The first value that is not null.
     */
    public static String coalesce(String value, String fallback) {
        return value != null ? value : fallback;
    }

    /**
     * A parameter name as an attribute name: characters an XML name cannot hold become '_', and a
     * name that does not start with a letter or '_' gets a leading '_'.
     */
    public static String normalizeName(String name) {
        String result = name.replaceAll("[^A-Za-z0-9_.#-]", "_");
        return result.isEmpty() || !(Character.isLetter(result.charAt(0)) || result.charAt(0) == '_') ? "_" + result : result;
    }

    /**
     * The non-empty items of a comma-separated list.
     */
    public static String[] splitList(String s, boolean trim) {
        return splitList(s, trim, ",");
    }

    public static String[] split(String s, char separator) {
        return split(s, String.valueOf(separator));
    }

    public static boolean sameText(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    // --- Statements ---

    /**
     * A name as written in SQL without its quoting: [Name], "Name" or `Name`; with each part, the
     * parts of Table.Name are unquoted one by one.
     */
    public static String unescapeName(String name, boolean eachPart) {
        StringBuilder result = new StringBuilder();
        for (String part : eachPart ? name.split("\\.(?![^\\[]*\\])") : new String[]{name}) {
            boolean quoted = part.length() > 1 && (part.startsWith("[") && part.endsWith("]") || part.startsWith("\"") && part.endsWith("\"")
                || part.startsWith("`") && part.endsWith("`"));
            result.append(result.length() > 0 ? "." : "").append(quoted ? part.substring(1, part.length() - 1) : part);
        }
        return result.toString();
    }

    /**
     * A name as the engine keys it: without quoting, in lower case.
     */
    public static String normalizeCase(String name) {
        return name == null ? null : unescapeName(name, true).toLowerCase();
    }

    public static String intToString(int value) {
        return Integer.toString(value);
    }

    /**
     * Every occurrence of the text replaced.
     */
    public static String replace(String s, String text, String replacement) {
        return s.replace(text, replacement);
    }
}
