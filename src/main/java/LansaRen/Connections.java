package LansaRen;

/**
 * The connection each thread serves a script call for, bound by the host for the length of the
 * call.
 */
public class Connections {
    private static final ThreadLocal<ConnectionInfo> CURRENT = new ThreadLocal<ConnectionInfo>();

    public static ConnectionInfo current() {
        return CURRENT.get();
    }

    /**
     * Binds the connection to this thread; null unbinds it.
     */
    public static void bind(ConnectionInfo connection) {
        CURRENT.set(connection);
    }
}
