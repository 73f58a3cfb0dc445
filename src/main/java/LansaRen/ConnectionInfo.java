package LansaRen;

/**
 * An opened API connection as the handlers see it: its settings, and the catalog (client name) and
 * schema (client id) its objects are listed under.
 */
public interface ConnectionInfo {
    String getSetting(String name);

    String getClientName();

    String getClientId();
}
