package LansaRen;

/**
 * What a handler runs in: the request's parameters and filters, the connection's settings and
 * objects, API calls, and the output row being built.
 */
public interface RequestContext {
    ConnectionProperties getProperties();

    OutputTarget getOutput();

    /**
     * An object the engine attached to the request, such as "connection" (the ConnectionInfo).
     */
    Object getProperty(String name);

    /**
     * An attached object, and one that is text.
     */
    default Object getObject(String name) {
        return getProperty(name);
    }

    default String getString(String name) {
        Object value = getProperty(name);
        return value instanceof String ? (String) value : null;
    }

    DataRecord createRecord();

    /**
     * The request's parameters, and getParameter reads one of them.
     */
    DataRecord getMetadata();

    String getParameter(String name);

    DataRecord getFilters();

    VariableScope getScope();

    /**
     * Runs another handler with these parameters, writing to the same output.
     */
    void execute(RequestHandler handler, DataRecord parameters) throws ApiException;

    /**
     * Sends the API call the parameters describe (RequestType, ObjectType, ...) and returns its rows.
     */
    DataRecord[] execute(RetrieveRequest statement, DataRecord parameters) throws ApiException;

    DataRecord[] retrieve(RetrieveRequest statement, DataRecord parameters) throws ApiException;

    /**
     * Sends the API call and hands each row it returns to the receiver, page after page.
     */
    void execute(RetrieveRequest statement, DataRecord parameters, Describable receiver) throws ApiException;

    /**
     * As execute, with the rows the receiver commits written to the given output.
     */
    void executeWithHandler(RetrieveRequest statement, DataRecord parameters, Describable receiver, OutputTarget output) throws ApiException;

    /**
     * The output row being built; put and setAttribute set its values, setIndexedAttribute one of
     * several values under a name.
     */
    DataRecord getCurrentItem();

    void put(String name, String value);

    void setAttribute(String name, String value);

    void setIndexedAttribute(String name, String value, int index);

    /**
     * Writes the row being built and starts a new one.
     */
    void commitRow() throws ApiException;

    /**
     * Writes the row being built as the column of that name, unless the row names it already.
     */
    void commitColumn(String name, String internalName) throws ApiException;

    // --- Script engine ---

    /**
     * The HTTP exchange the request answers; null when it answers none.
     */
    default WebExchange getResponse() {
        return null;
    }

    // --- Schema=REST procedures ---

    /**
     * The request's parameters.
     */
    default DataRecord getParameters() {
        return getMetadata();
    }

    /**
     * A new record with what the connection's authentication found (BaseUrl, ...).
     */
    default DataRecord getRecord() {
        return ((SoapConnection) getProperty("connection")).getKey();
    }

    /**
     * As getRecord, with the request's parameters added.
     */
    default DataRecord getConnection() {
        DataRecord record = getRecord();
        StringUtils.copyFields(getParameters(), record, false);
        return record;
    }

    /**
     * Runs the REST call the record describes, writing a row for each element it answers.
     */
    default void dispatch(HistoryRequest request, DataRecord record) throws ApiException {
        request.dispatch(this, record);
    }

    /**
     * The result a REST call fills is the row being built; addResultRow writes it.
     */
    default DataRecord getResult() {
        return getCurrentItem();
    }

    default void addResultRow() throws ApiException {
        commitRow();
    }
}
