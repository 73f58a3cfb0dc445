package LansaRen;

/**
 * Makes the API calls of a script call's handlers on a server.
 */
public interface Connector {
    /**
     * Sends the call the request's values describe and returns the rows of the reply.
     */
    DataRecord[] call(DataRecord request, EvalContext.Settings settings) throws ApiException;
}
