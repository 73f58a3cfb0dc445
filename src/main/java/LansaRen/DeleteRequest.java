package LansaRen;

/**
 * A parsed DELETE statement.
 */
public interface DeleteRequest extends ObjectRequest {
}
