package LansaRen;

/**
 * A statement's result: its cursor and its kind.
 */
public interface StatementSource {
    CursorSource getCursor();

    StatementKind getKind();
}
