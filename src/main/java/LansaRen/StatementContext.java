package LansaRen;

/**
 * A statement as a data context runs it.
 */
public class StatementContext {
    private final ParsedCommand command;

    public StatementContext(ParsedCommand command) {
        this.command = command;
    }

    public ParsedCommand getCommand() {
        return command;
    }
}
