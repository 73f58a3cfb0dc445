package LansaRen;

/**
 * What a log line is about.
 */
public enum LogCategory {
    CONNECTION
}
