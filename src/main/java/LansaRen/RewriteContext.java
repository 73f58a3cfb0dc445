package LansaRen;

/**
 * The statement a rewrite works on.
 */
class RewriteContext {
    private final _SelectStatement statement;

    RewriteContext(_SelectStatement statement) {
        this.statement = statement;
    }

}
