package LansaRen;

/**
 * The kind of statement a query builder turns into an API call.
 */
public enum CommandType {
    SELECT, INSERT, UPDATE, DELETE
}
