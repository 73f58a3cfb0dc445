package LansaRen;

/**
 * Events of a MailEngine.
 */
public interface MailCallbacks {
    void onPayload(int id, String message, byte[] payload);

    void onCode(int code);
}
