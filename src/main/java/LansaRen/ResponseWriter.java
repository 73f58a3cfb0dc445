package LansaRen;

/**
 * Writes a script call's output: bound to the call first, then one record per output item, and a
 * footer; or an error.
 */
public interface ResponseWriter {
    void bindRequest(EvalContext context) throws RequestException;

    void writeRecord(EvalContext context, ItemElement record) throws RequestException;

    void writeFooter(EvalContext context) throws RequestException;

    void writeError(EvalContext context, RequestException error) throws RequestException;
}
