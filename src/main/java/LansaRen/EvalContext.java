package LansaRen;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Stack;

/**
 * One script call: its scopes (_input for the caller's parameters, _env for the call's variables,
 * _meta for the RSS channel, _global for the host's globals), its output items in the order they
 * were made, the caller's streams, its imported libraries, and the errors its elements report,
 * written to the error stream.
 */
public class EvalContext {
    /**
     * What the call was started with: the server, the proxy and TLS settings of the client's
     * settings file, and the request path.
     */
    public static final class Settings {
        public String serverUrl;
        public String proxyServer;
        public String proxyPort;
        public String proxyUser;
        public String proxyPassword;
        public String proxySsl;
        public String proxyAuthScheme;
        public String proxyAuto;
        public String[] sslProtocols;
        public String configPath;
        public String serialNumber;
        public String requestPath;
    }

    public final Settings settings = new Settings();
    public final EvalRuntime runtime = new EvalRuntime();
    public final EvalRuntime scope = runtime;
    /**
     * The client's context, whose directory library paths are resolved against first.
     */
    public final ClientContext loader;
    public OutputStream output;
    private final OutputStream error;
    final ApiClient client;
    private final CommandScript command;
    private final Hashtable<String, ScopeData> scopes = new Hashtable<String, ScopeData>();
    private final LinkedHashMap<String, ScopeData> items = new LinkedHashMap<String, ScopeData>();
    private final Hashtable<String, Object> streams = new Hashtable<String, Object>();
    private final LibraryRegistry libraries = new LibraryRegistry();
    /** The locations of the running elements, innermost last. */
    private final Stack<String> running = new Stack<String>();
    private final ForwardingSession session = new ForwardingSession(this);
    private String location = "";
    private RequestException reported;

    public EvalContext(ApiClient client, CommandScript command, OutputStream output, OutputStream error, Globals globals, int replyMode) {
        this.client = client;
        this.command = command;
        this.output = output;
        this.error = error;
        this.loader = client.getContext();
        if (globals != null) {
            scopes.put("_global", globals);
        }
        getChannel().getNamespaces().putAll(command.namespaces);
        getScope("_meta").setValue("_opname", command.name);
        getVariables().setValue("_opname", command.name);
        runtime.operations.put(command.name, command);
    }

    /**
     * The scope of that name, made when first asked for.
     */
    public ScopeData getScope(String name) {
        return scopes.computeIfAbsent(name, k -> new ScopeData());
    }

    public ScopeData getVariables() {
        return getScope("_env");
    }

    public ItemElement getChannel() {
        return getScope("_meta");
    }

    /**
     * The session of the innermost running call, or the call's variables while none runs.
     */
    public SessionData getActiveSession() {
        return runtime.callStack.isEmpty() ? getVariables() : runtime.callStack.peek().session;
    }

    /**
     * The session the context hands out, which follows the active one.
     */
    public SessionData getSession() {
        return session;
    }

    /**
     * The value a reference names: from the active session, else from the globals; "" for none.
     */
    public String getValue(String name) {
        String value = getActiveSession().get(name);
        if (value == null && scopes.get("_global") != null) {
            value = scopes.get("_global").get(name);
        }
        return value == null ? "" : value;
    }

    /**
     * The caller's parameters as the call's variables: those the input declares ("*" for all).
     */
    public void applyInput() {
        ScopeData input = getScope("_input");
        for (Object name : input.getNames()) {
            if (input.isDeclared((String) name)) {
                getVariables().putAll((String) name, input.getValues((String) name, true));
            }
        }
    }

    public WebExchange getRequestInfo() {
        ConnectionInfo connection = Connections.current();
        return connection == null ? null : connection.getRequest();
    }

    public void addStream(String name, InputStream stream) {
        streams.put(name, stream);
    }

    public void addStream(String name, OutputStream stream) {
        streams.put(name, stream);
    }

    /**
     * A stream the caller passed, by its "stream:" name.
     */
    public Object getStream(String name) {
        return streams.get(name);
    }

    /**
     * The scope or item of that name to read from, or null.
     */
    public DataItem getInput(String name) {
        return items.containsKey(name) ? items.get(name) : scopes.get(name);
    }

    /**
     * The output item of that name, made when first asked for.
     */
    public DataItem getOutput(String name) {
        return items.computeIfAbsent(name, k -> newItem());
    }

    /**
     * A new output item, with the script's namespaces.
     */
    ScopeData newItem() {
        ScopeData item = new ScopeData();
        item.getNamespaces().putAll(command.namespaces);
        return item;
    }

    void addItem(ScopeData item) {
        items.put("_item" + items.size(), item);
    }

    public Collection<ScopeData> getOutputItems() {
        return items.values();
    }

    public LibraryRegistry getLibraryRegistry() {
        return libraries;
    }

    /**
     * Runs the script as a call of its operation, in the call's variables.
     */
    public void run() throws ApiException {
        runtime.callStack.push(new CallFrame(command, getVariables()));
        try {
            command.evaluate(this);
        } finally {
            runtime.callStack.pop();
        }
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLine(int line) {
        setLocation(command.name + ":" + line);
    }

    /**
     * An element starts running at the location last set.
     */
    public void enter(XmlNode node) {
        running.push(location);
    }

    /**
     * An element has run: errors are reported at the enclosing element's location again.
     */
    public void leave(XmlNode node) {
        running.pop();
        location = running.isEmpty() ? "" : running.peek();
    }

    public void fail(AttributeMapper node, RequestException e) {
        reportError(node, e);
    }

    /**
     * Writes the error to the error stream, once however many elements it passes through.
     */
    public void reportError(XmlNode node, RequestException e) {
        if (e == reported || error == null) {
            return;
        }
        reported = e;
        try {
            error.write((location + ": [" + e.getCode() + "] " + e.getMessage() + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // the error is rethrown to the caller all the same
        }
    }
}
