package LansaRen;

/**
 * One config(...) call: "Name=Value" sets the setting Name, a bare "Name" queries it.
 */
class ConfigRequest {
    private final String name;
    private final String value;

    ConfigRequest(String request) {
        int eq = request.indexOf('=');
        name = (eq < 0 ? request : request.substring(0, eq)).trim();
        value = eq < 0 ? null : request.substring(eq + 1);
    }

    String getName() {
        return name;
    }

    /** The value to set; null for a query. */
    String getValue() {
        return value;
    }

    boolean isQuery() {
        return value == null;
    }

    /** Setting names are matched without regard to case. */
    boolean is(String settingName) {
        return name.equalsIgnoreCase(settingName);
    }

    boolean getBoolean() {
        return Boolean.parseBoolean(value.trim());
    }
}
