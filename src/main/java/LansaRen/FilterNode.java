package LansaRen;

import java.util.List;

/**
 * A condition of a statement's WHERE tree: a SimpleFilter, a CompoundFilter or a FilterWrapper.
 * test evaluates it on a row, for what the API could not filter.
 */
public interface FilterNode extends WhereNode {
    boolean test(RequestColumn.TypedRow row) throws ApiException;

    /**
     * Checks that the columns it names exist.
     */
    void validate(PropertyCatalog table) throws ApiException;

    void collectColumns(List<ColumnReference> columns);
}
