package LansaRen;

/**
 * Filters the items a script call writes: prepared once for the call, then applied to each item.
 */
public interface ResultFilter {
    void prepare(EvalContext context) throws ApiException;

    /**
     * The item as it is to be written.
     */
    ItemElement apply(ItemElement item);
}
