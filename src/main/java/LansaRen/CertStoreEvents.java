package LansaRen;

/**
 * Events of a CertManager.
 */
public interface CertStoreEvents {
    /** Entries written so far, and the percentage of the store that makes. */
    void handleProgress(long entriesWritten, int percent);

    void handleError(int code, String message);
}
