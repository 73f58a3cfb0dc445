package LansaRen;

/**
 * A step each fetched row passes through: begin once, then processRow for every row.
 */
public abstract class TransformBase {
    public abstract void begin(RequestContext context) throws ApiException;

    public abstract void processRow(DataRecord row) throws ApiException;
}
