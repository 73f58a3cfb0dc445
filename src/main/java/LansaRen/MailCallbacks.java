package LansaRen;

/**
 * Events of a MailEngine.
 */
public interface MailCallbacks {
    void onPayload(int code, String name, byte[] value);

    void onCode(int code);
}
