package LansaRen;

/**
 * A connection's default catalog.
 */
public interface SessionContext {
    String getDefaultCatalog();

    boolean useDefaultCatalog();
}
