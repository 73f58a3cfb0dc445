package LansaRen;

/**
 * A connection's settings, by name without regard to case; null for a setting not given.
 */
public interface ConnectionProperties {
    String get(String name);
}
