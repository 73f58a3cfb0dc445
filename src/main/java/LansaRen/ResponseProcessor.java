package LansaRen;

import java.util.ArrayList;

/**
 * Takes the answer of a HistoryRequest: onFields gets the names the answer holds, then
 * prepareResult makes the result rows from the context's result record.
 */
public interface ResponseProcessor {
    void onFields(ArrayList<DataRecord> fields) throws ApiException;

    void prepareResult(RequestContext context) throws ApiException;

    String getDescription();
}
