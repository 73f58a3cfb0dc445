package LansaRen;

import java.util.List;

/**
 * The rewrite a request went through: the rewriter, its errors and its context.
 */
class RewriteScope {
    private final RequestRewriter rewriter;
    private final List<Exception> errors;
    private final RewriteContext context;

    RewriteScope(RequestRewriter rewriter, List<Exception> errors, RewriteContext context) {
        this.rewriter = rewriter;
        this.errors = errors;
        this.context = context;
    }

}
