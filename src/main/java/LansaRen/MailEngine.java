/*
 * Holds a mail engine's settings as named values set through put. On each change it lets the base
 * class record the change, then passes the setting's name and its value's UTF-8 bytes to the
 * callbacks.
 */
package LansaRen;

import java.nio.charset.StandardCharsets;

/**
 * The engine behind ForwardingMailSession: its settings, and a changed setting reported through
 * onPayload(SETTING_CHANGED, name, value bytes).
 */
class MailEngine extends ComponentBase {
    private final MailCallbacks callbacks;

    MailEngine(MailCallbacks callbacks, Object userData) {
        super(callbacks, userData);
        this.callbacks = callbacks;
    }

    @Override
    protected void changed(String name, String value) {
        // The base class handles the change before the callbacks are told of it.
        super.changed(name, value);
        // The value must not be null, because the callback receives its UTF-8 bytes.
        callbacks.onPayload(SETTING_CHANGED, name, value.getBytes(StandardCharsets.UTF_8));
    }

    void setEnabled(boolean enabled) throws ProtocolException { put("Enabled", enabled); }
    void setName(String name) { put("Name", name); }
    void setLabel(String label) { put("Label", label); }
    void setValue(String value) { put("Value", value); }
    void setPath(String path) { put("Path", path); }
}
