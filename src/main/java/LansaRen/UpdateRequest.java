package LansaRen;

/**
 * A parsed UPDATE statement.
 */
public interface UpdateRequest extends ObjectRequest {
}
