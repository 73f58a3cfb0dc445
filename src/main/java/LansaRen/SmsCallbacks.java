/*
 * Callbacks an engine uses to report numbered events, setting details, flag arrays, batches and
 * messages.
 */
package LansaRen;

/**
 * Events of an SmsEngine.
 */
public interface SmsCallbacks {
    void onEvent(int event, String data);

    void onDetail(int code, String name, String value);

    void onFlags(String code, boolean[] mode);

    void onBatch(byte[] event, String code, String section, String data, boolean[] id);

    void onMessage(String state);
}
