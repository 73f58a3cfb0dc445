package LansaRen;

/**
 * A cursor whose statement names its catalog.
 */
public interface QualifiedCursor extends CursorSource {
    String getCatalog();
}
