package LansaRen;

/**
 * What a statement does, as far as its result's catalog goes.
 */
public enum StatementKind {
    SELECT, DESCRIBE, OTHERS
}
