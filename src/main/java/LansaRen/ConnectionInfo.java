package LansaRen;

/**
 * An opened API connection as the handlers see it: its settings, and the catalog (client name) and
 * schema (client id) its objects are listed under.
 */
public interface ConnectionInfo {
    String getSetting(String name);

    String getClientName();

    String getClientId();

    // --- Script engine ---

    /**
     * The HTTP exchange this connection serves a script call for; null for a connection that
     * serves none, such as an API connection.
     */
    default WebExchange getRequest() {
        return null;
    }
}
