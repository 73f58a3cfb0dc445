package LansaRen;

/**
 * What the parser read from a statement's SQL.
 */
public class ParsedCommand {
    private final ParsedStatement statement;

    public ParsedCommand(ParsedStatement statement) {
        this.statement = statement;
    }

    public ParsedStatement getStatement() {
        return statement;
    }
}
