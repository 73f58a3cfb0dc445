/*
 * Callbacks of a ClientEngine; the engine sends each reported setting change to onStatus as
 * Name=Value.
 */
package LansaRen;

/**
 * Events of a ClientEngine.
 */
public interface ClientCallbacks {
    void onStatus(int code, String status);

    void onData(byte[] data);

    void onRecord(int value, String label, int clrValue, String clrLabel, String clr1, String clr2, int userData);
}
