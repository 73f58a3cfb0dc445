package LansaRen;

import java.util.List;

/**
 * Rewrites a parsed request before it runs; the errors it meets are added to errors, which its
 * parent (null for the first) shares.
 */
abstract class RequestRewriter {
    protected final RequestRewriter parent;
    protected final List<Exception> errors;

    protected RequestRewriter(RequestRewriter parent, List<Exception> errors) {
        this.parent = parent;
        this.errors = errors;
    }

    public abstract void visit(ObjectRequest request, RewriteContext context) throws Exception;
}
