package LansaRen;

/**
 * The component behind ForwardingListener: its settings, and a changed setting reported through
 * onPropertyChanged(component name, setting name).
 */
class ServerComponent extends ComponentBase {
    private final ServerEvents events;

    ServerComponent(ServerEvents events, Object logOwner) {
        super(events, logOwner);
        this.events = events;
    }

    @Override
    protected void changed(String name, String value) {
        super.changed(name, value);
        events.onPropertyChanged(getDisplayName(), name);
    }

    void setActive(boolean active) throws ProtocolException { put("Active", active); }
    void setStrict(boolean strict) { put("Strict", strict); }
    void setMode(int mode) { put("Mode", mode); }
    void setValidate(boolean validate) { put("Validate", validate); }
}
