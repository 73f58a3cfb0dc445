package LansaRen;

/**
 * Receives the rows an API call returns, one call per row: addField, which hands on to addColumn
 * unless the receiver overrides it.
 */
public interface Describable {
    default void addField(DataRecord record) throws ApiException {
        addColumn(record);
    }

    default void addColumn(DataRecord record) throws RequestException {
        throw ErrorFactory.create("500", "{0} takes no rows.", getClass().getName());
    }

    default String getDescription() {
        return null;
    }
}
