package LansaRen;

/**
 * The statement a rewrite works on.
 */
class RewriteContext {
    private final ParsedStatement statement;

    RewriteContext(ParsedStatement statement) {
        this.statement = statement;
    }

}
