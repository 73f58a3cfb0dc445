package LansaRen;

/**
 * The statement a data extension write runs: its query, and the insert, update and save parts, each
 * with its own statement.
 */
public interface QueryDefinition {
    boolean isEmpty();

    QueryStatement getQuery();

    QueryStatement getStatement();

    QueryDefinition getInsert();

    QueryDefinition getUpdate();

    QueryDefinition getSave();
}
