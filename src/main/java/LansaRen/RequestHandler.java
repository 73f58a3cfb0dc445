package LansaRen;

/**
 * A step the engine runs over a RequestContext. The engine calls execute; each handler overrides
 * the step it implements, and a step it leaves alone hands on to the next one, in the order
 * execute, buildRequest, handle, writeSchema, initialize.
 */
public interface RequestHandler {
    default void execute(RequestContext context) throws ApiException {
        buildRequest(context);
    }

    default void buildRequest(RequestContext context) throws ApiException {
        handle(context);
    }

    default void handle(RequestContext context) throws ApiException {
        writeSchema(context);
    }

    default void writeSchema(RequestContext context) throws ApiException {
        initialize(context);
    }

    default void initialize(RequestContext context) throws RequestException {
        throw ErrorFactory.create("500", "{0} implements no request step.", getClass().getName());
    }

    /**
     * Descriptions a handler may give of itself; null when it gives none.
     */
    default String getName() {
        return null;
    }

    default String getMessage() {
        return null;
    }

    default String getSourceName() {
        return null;
    }

    default String getPrefix() {
        return null;
    }
}
