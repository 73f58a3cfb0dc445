package LansaRen;

import java.util.Hashtable;

/**
 * How a HistoryRequest reads its answer: with options enabled, the values at the mapped paths
 * (such as /json/history) are kept whole under the mapped names; the handler then makes the result
 * rows. initialize is called last, once options, handler and mappings are set.
 */
public class HistoryQuery {
    /**
     * Whether the path mappings apply, and the mappings of answer paths to value names.
     */
    public static class Options {
        private boolean enabled;
        private Hashtable<String, String> pathMappings = new Hashtable<String, String>();

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setPathMappings(Hashtable<String, String> pathMappings) {
            this.pathMappings = pathMappings;
        }
    }

    public final Options options = new Options();
    private final RequestContext context;
    private final boolean repeat;
    private ResponseProcessor handler;
    private Hashtable<String, String> mappings;

    /**
     * repeat: each member of an answer that is an array is a row; otherwise the answer is one.
     */
    public HistoryQuery(RequestContext context, boolean repeat) {
        this.context = context;
        this.repeat = repeat;
    }

    public void setHandler(ResponseProcessor handler) {
        this.handler = handler;
    }

    ResponseProcessor getHandler() {
        return handler;
    }

    RequestContext getContext() {
        return context;
    }

    boolean isRepeat() {
        return repeat;
    }

    /**
     * The mappings in force, paths compared without regard to case.
     */
    public void initialize() throws ApiException {
        mappings = new Hashtable<String, String>();
        if (options.enabled) {
            options.pathMappings.forEach((path, name) -> mappings.put(path.toLowerCase(), name));
        }
    }

    Hashtable<String, String> getMappings() throws ApiException {
        if (mappings == null) {
            throw ErrorFactory.create("500", "The query is not initialized.");
        }
        return mappings;
    }
}
