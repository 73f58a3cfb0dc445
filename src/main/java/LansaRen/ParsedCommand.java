package LansaRen;

/**
 * What the parser read from a statement's SQL.
 */
public class ParsedCommand {
    private final _SelectStatement statement;

    public ParsedCommand(_SelectStatement statement) {
        this.statement = statement;
    }

    public _SelectStatement getStatement() {
        return statement;
    }
}
