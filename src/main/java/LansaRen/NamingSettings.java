package LansaRen;

/**
 * How the connection reports names: upper-cased when the Other setting holds
 * UpperCaseIdentifiers=true.
 */
public class NamingSettings {
    private final boolean upperCase;

    NamingSettings(ConnectionProperties settings) {
        String other = settings.get("Other");
        upperCase = other != null && StringUtils.toBoolean(FilterBuilder.parseConnectionString(other).get("UpperCaseIdentifiers"), false);
    }

    public boolean isUpperCase() {
        return upperCase;
    }
}
