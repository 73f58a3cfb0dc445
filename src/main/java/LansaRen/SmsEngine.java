/*
 * Stores named settings through the inherited put, with one setter per setting. Every change that
 * the base class reports through changed is handled by super.changed first. It is then forwarded
 * to the callbacks' onDetail under the SETTING_CHANGED code.
 */
package LansaRen;

/**
 * The engine behind ForwardingConnection: its settings, and a changed setting reported through
 * onDetail(SETTING_CHANGED, name, value).
 */
class SmsEngine extends ComponentBase {
    /**
     * The same object goes to super, and is also held here so changed can report to it directly.
     */
    private final SmsCallbacks callbacks;

    SmsEngine(SmsCallbacks callbacks, Object userData) {
        super(callbacks, userData);
        this.callbacks = callbacks;
    }

    @Override
    protected void changed(String name, String value) {
        // The base handling runs first, so onDetail fires only after super.changed has returned
        // without throwing.
        super.changed(name, value);
        callbacks.onDetail(SETTING_CHANGED, name, value);
    }

    void setEnabled(boolean enabled) throws ProtocolException { put("Enabled", enabled); }
    void setMode(int mode) { put("Mode", mode); }
    void setName(String name) { put("Name", name); }
    void setLabel(String label) { put("Label", label); }
    void setValue(String value) { put("Value", value); }
    void setPath(String path) { put("Path", path); }
    void setCount(int count) { put("Count", count); }
    void setPrefix(String prefix) { put("Prefix", prefix); }
    void setSuffix(String suffix) { put("Suffix", suffix); }
    void setIndex(int index) { put("Index", index); }
    void setTag(String tag) { put("Tag", tag); }
    void setTitle(String title) { put("Title", title); }
    void setLevel(int level) { put("Level", level); }
    void setTimeout(int timeout) { put("Timeout", timeout); }
    void setCode(String code) { put("Code", code); }
}
