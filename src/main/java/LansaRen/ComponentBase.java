package LansaRen;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base of the protocol components: a table of named settings that the component's setters fill
 * and that config("Name=Value") writes and config("Name") reads. A change made outside of set-up
 * (while neither initializing nor configuring is set) is reported through changed(...), which logs
 * it to the owner when the owner is a LogListener.
 */
abstract class ComponentBase {
    /** Event and log code of a changed setting. */
    static final int SETTING_CHANGED = 1;
    /** Error codes of the settings table. */
    static final int UNKNOWN_SETTING = 101;
    static final int BAD_VALUE = 102;

    /** Set while a wrapper applies its defaults; changes are not reported meanwhile. */
    public boolean initializing;
    /** The same set-up flag under the name other wrappers use. */
    public boolean configuring;

    private final Map<String, Object> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Object owner;

    protected ComponentBase(Object events, Object owner) {
        this.owner = owner;
        define("UseCryptoAPI", false);
        define("UseInternalSecurityAPI", false);
    }

    public String config(String request) throws ProtocolException {
        return handleConfig(new ConfigRequest(request));
    }

    /**
     * Answers one request from the settings table: a query returns the value as text, a change
     * stores the value in the setting's type and returns "". Unknown names are refused.
     */
    protected String handleConfig(ConfigRequest request) throws ProtocolException {
        if (request.is("UseTempFile") && request.isQuery())
            return String.valueOf(usesTempFile());
        Object current = settings.get(request.getName());
        if (current == null)
            throw new ProtocolException(UNKNOWN_SETTING, "Unknown setting '" + request.getName()
                    + "' for " + getDisplayName() + ".");
        if (request.isQuery())
            return text(current);
        put(request.getName(), parse(request, current));
        return "";
    }

    private static Object parse(ConfigRequest request, Object current) throws ProtocolException {
        String value = request.getValue();
        if (current instanceof Boolean)
            return request.getBoolean();
        if (current instanceof byte[])
            return value.getBytes(StandardCharsets.UTF_8);
        if (!(current instanceof Integer))
            return value;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ProtocolException(BAD_VALUE, "Setting '" + request.getName()
                    + "' takes a number, not '" + value + "'.");
        }
    }

    private static String text(Object value) {
        return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8)
                : String.valueOf(value);
    }

    protected boolean usesTempFile() {
        return false;
    }

    protected String getBaseName() {
        return getClass().getSimpleName();
    }

    public String getDisplayName() {
        return getBaseName();
    }

    /** Adds a setting with its default, unreported. */
    protected void define(String name, Object value) {
        settings.put(name, value);
    }

    protected void put(String name, Object value) {
        settings.put(name, value);
        if (!initializing && !configuring)
            changed(name, text(value));
    }

    protected void changed(String name, String value) {
        if (owner instanceof LogListener)
            ((LogListener) owner).log(SETTING_CHANGED, getDisplayName() + ": " + name + "=" + value);
    }

    protected String get(String name) {
        return text(settings.get(name));
    }

    protected int getInt(String name) {
        return (Integer) settings.get(name);
    }

    protected boolean getBoolean(String name) {
        return (Boolean) settings.get(name);
    }

    protected byte[] getData(String name) {
        return (byte[]) settings.get(name);
    }
}
