package LansaRen;

import java.util.Hashtable;
import java.util.List;

/**
 * A cursor over rows held in memory: the selected columns, read one row at a time through valueAt.
 * rowIndex is -1 before the first row.
 */
abstract class BaseCursor extends AbstractCursor implements PositionedCursor {
    protected final CursorFactory factory;
    protected final CursorSource sourceTable;
    protected List<RequestColumn> selectedColumns;
    protected int rowIndex = -1;
    protected boolean closed;

    protected BaseCursor(CursorFactory factory, CursorSource parent) {
        super(null);
        this.factory = factory;
        this.sourceTable = parent;
    }

    /**
     * The columns the cursor reads, in order.
     */
    public void select(List<RequestColumn> columns) {
        selectedColumns = columns;
    }

    /**
     * Opens the cursor before its first row; params are the tables' columns by table name.
     */
    public void initialize(Hashtable<String, PropertyCatalog> params) throws Exception {
        closed = false;
        rowIndex = -1;
    }

    abstract void setData(Object value) throws Exception;

    public abstract int rowCount();

    protected abstract String valueAt(int column) throws Exception;

    protected void setPosition(int position) {
        rowIndex = position;
    }

    public int getPosition() {
        return rowIndex;
    }

    public int getMaxPosition() {
        return rowCount();
    }

    public abstract Object saveState();

    /**
     * A saved state holds rows and columns, not the position: the cursor starts again before its
     * first row.
     */
    public void restoreState(Object state) {
        setPosition(-1);
    }

    @Override
    public boolean advance() throws Exception {
        if (closed || rowIndex >= rowCount()) {
            return false;
        }
        return ++rowIndex < rowCount();
    }

    public boolean retreat() throws Exception {
        if (closed || rowIndex < 0) {
            return false;
        }
        return --rowIndex >= 0;
    }

    @Override
    public Object getValue(int column) throws Exception {
        return valueAt(column);
    }

    @Override
    public int getFieldCount() {
        return selectedColumns == null ? 0 : selectedColumns.size();
    }

    @Override
    public PropertyDefinition[] getFields() {
        PropertyDefinition[] fields = new PropertyDefinition[getFieldCount()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new PropertyDefinition(selectedColumns.get(i).getName(), selectedColumns.get(i).getLabel());
        }
        return fields;
    }

    @Override
    public void reset() throws Exception {
        rowIndex = -1;
        closed = true;
    }
}
