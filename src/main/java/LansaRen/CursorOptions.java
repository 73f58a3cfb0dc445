package LansaRen;

/**
 * How a cursor is opened: the cursor it reads its rows from.
 */
public class CursorOptions {
    private final AbstractCursor source;

    public CursorOptions(AbstractCursor source) {
        this.source = source;
    }

    public AbstractCursor getSource() {
        return source;
    }
}
