package LansaRen;

/**
 * What CertStoreWrapper passes a CertManager's events on to.
 */
public interface CertStoreListener {
    void onProgress(long id, int connectionId);

    void onError(int connectionId, String message);
}
