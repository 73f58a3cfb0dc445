package LansaRen;

/**
 * Receives a component's log: entries, and text and data dumps.
 */
interface LogListener {
    void log(int type, String entry);

    void logText(String title, String operation, String parent, String text);

    void logData(String title, String operation, String parent, byte[] data);
}
