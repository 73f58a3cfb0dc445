package LansaRen;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Vector;

/**
 * An ApiClient's resources: the directory it loads from (its settings file's, else the working
 * directory), against which script calls resolve relative library paths first, and the HTTP
 * connections its calls open, which release closes.
 */
public class ClientContext {
    public final String baseDirectory;
    private final Vector<HttpURLConnection> connections = new Vector<HttpURLConnection>();

    public ClientContext(ApiClient client) {
        File parent = new File(client.getConfigPath()).getAbsoluteFile().getParentFile();
        baseDirectory = client.getConfigPath().isEmpty() || parent == null ? new File("").getAbsolutePath() : parent.getPath();
    }

    void track(HttpURLConnection connection) {
        connections.add(connection);
    }

    public void release() {
        for (HttpURLConnection connection : connections) {
            connection.disconnect();
        }
        connections.clear();
    }
}
