package LansaRen;

/**
 * Connection details a host program asks the driver for by name.
 */
public enum ConnectionProperty {
    PreferredCacheOptions
}
