package LansaRen;

/**
 * What CertStoreWrapper passes a CertManager's events on to.
 */
public interface CertStoreListener {
    void onProgress(long entriesWritten, int percent);

    void onError(int code, String message);
}
