/*
 * Adds callback reporting to ComponentBase's settings table: each typed setter stores its value
 * under a fixed name, and every change that put reports is also sent to onStatus.
 */
package LansaRen;

/**
 * The engine behind ForwardingClient: its settings, and a changed setting reported through
 * onStatus(SETTING_CHANGED, "Name=Value").
 */
class ClientEngine extends ComponentBase {
    private final ClientCallbacks callbacks;

    ClientEngine(ClientCallbacks callbacks, Object userData) {
        super(callbacks, userData);
        this.callbacks = callbacks;
    }

    @Override
    protected void changed(String name, String value) {
        super.changed(name, value);
        // This is reached only through put outside set-up, so define's defaults and changes made
        // while initializing or configuring are not sent.
        callbacks.onStatus(SETTING_CHANGED, name + "=" + value);
    }

    void setEnabled(boolean enabled) throws ProtocolException { put("Enabled", enabled); }
    void setMode(int mode) { put("Mode", mode); }
    void setText(String text) { put("Text", text); }
    void setCount(int count) { put("Count", count); }
}
