package LansaRen;

/**
 * A cursor over a result's rows: advance moves to the next row, getValue reads a column of it (from
 * 0). A cursor opened over another one (the delegate) reads through it.
 */
abstract class AbstractCursor {
    protected AbstractCursor delegate;

    protected AbstractCursor(CursorOptions options) {
        this.delegate = options == null ? null : options.getSource();
    }

    public boolean advance() throws Exception {
        return delegate.advance();
    }

    public Object getValue(int column) throws Exception {
        return delegate.getValue(column);
    }

    public PropertyDefinition[] getFields() throws Exception {
        return delegate.getFields();
    }

    public int getFieldCount() {
        return delegate.getFieldCount();
    }

    public void reset() throws Exception {
        if (delegate != null) {
            delegate.reset();
        }
    }
}
