package LansaRen;

/**
 * The request context of the script call this thread runs, set by ScriptRunner for the length of
 * the call.
 */
public class RequestContexts {
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<RequestContext>();

    public static RequestContext current() {
        return CURRENT.get();
    }

    static void set(RequestContext context) {
        CURRENT.set(context);
    }
}
