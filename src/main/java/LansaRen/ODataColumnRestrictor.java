/*
 * Base for result filters that limit output to selected OData columns. prepare, which must run
 * before the column lookups are used, caches the session, decides from odata:restrictcolumns
 * whether to restrict, loads column names with their aliases and types, and records the
 * odata:select list in selectedColumns keyed by lower-case name. filterApplied ends up true only
 * when nothing was selected and the operation's select list holds "*". formatValue and
 * formatValueWithPattern normalise dates and booleans for output.
 */
package LansaRen;

import java.util.Hashtable;
import java.util.Vector;

abstract class ODataColumnRestrictor implements ResultFilter {
	protected Operation operation = null;
    protected Hashtable columnInfo = new Hashtable();
    protected Vector columnNames = new Vector();

    protected Hashtable selectedColumns = new Hashtable();
    protected boolean filterApplied = false;
    protected boolean restrictColumns = true;

	protected SessionData currentSession = null;

	@Override
	public void prepare(EvalContext context) throws ApiException {
		// The session comes from the first context seen and is kept for later prepare calls.
		if (currentSession == null) {
			currentSession = context.getSession();
		}

		this.restrictColumns = true;
        if (XmlUtils.toBoolean(this.currentSession.getObject("odata:restrictcolumns"), false))
            loadColumnInfo(context);
        else
            this.restrictColumns = false;

		if (this.restrictColumns) {
			// Get list of selected columns and cache them for quick access later.
			String selectCols = this.currentSession.getString("odata:select", true);
			if (!ColumnLookup.isBlank(selectCols)) {
				// Each selected name is looked up in lower case; for example, with columnInfo
				// mapping name to alias FullName, the entry Name is stored as fullname pointing to
				// Name, and a name with no info is kept under its own lower-case form.
				String colNames[] = XmlUtils.splitList(selectCols, true);
				for (int i = 0; i < colNames.length; i++) {
					String columnName = getColumnName(colNames[i].toLowerCase());
					if (ColumnLookup.isBlank(columnName))
						columnName = colNames[i];

					selectedColumns.put(columnName.toLowerCase(), colNames[i]);
				}
			}

			filterApplied = selectedColumns.size() <= 0
					&& hasWildcardColumn(operation);
		}
	}

    private void loadColumnInfo(EvalContext context) {
        // Column info comes from priv:columninfo when present, as comma-separated entries of
        // name@alias@type, each needing all three parts; only without it is it taken from the
        // operation on top of the stack or, when the stack is empty, the one named by _opname.
        String columnInfoSetting = this.currentSession.getString("priv:columninfo", true);
        // Each prepare lists the columns anew.
        this.columnNames.clear();
        if (!XmlUtils.isNullOrEmpty(columnInfoSetting)) {
            String cols[] = XmlUtils.split(columnInfoSetting, ',');
            for (int i = 0; i < cols.length; i++) {
                String col[] = XmlUtils.split(cols[i], '@');
                this.columnNames.add(col[0].toLowerCase());
                this.columnInfo.put(col[0].toLowerCase(), new ColumnInfo(col[1], col[2]));
            }
            return;
        }

        if (context.scope.operationStack.size() > 0) {
            OperationFrame frame = context.scope.operationStack.peek();
            if (frame != null)
                this.operation = frame.getOperation();
        } else {
            String opname = this.currentSession.getString("_opname", false);
            if (opname != null)
                this.operation = context.scope.operations.get(opname);
        }

        if (this.operation != null && this.operation.columns.size() > 0) {
			for (int i = 0; i < this.operation.columns.size(); i++) {
				ColumnDefinition column = this.operation.columns.get(i);
				String columnName = column.name;
				String alias = column.alias;
				// A column without an alias is listed under its own name.
				if (XmlUtils.isNullOrEmpty(alias))
					alias = columnName;
				String type = column.type;

				this.columnNames.add(columnName.toLowerCase());
                this.columnInfo.put(columnName.toLowerCase(), new ColumnInfo(alias, type));
			}
		}
	}

	protected Vector getColumnNames() {
		return this.columnNames;
	}

	/**
	 * Lookups expect the lower-case key; a blank or unknown key gives an empty string rather than
	 * null.
	 */
	protected String getColumnName(String alias) {
		if (!ColumnLookup.isBlank(alias)  && this.columnInfo.containsKey(alias))
			return ((ColumnInfo) this.columnInfo.get(alias)).alias;
		return "";
	}

	protected String getColumnType(String columnName) {
		if (!ColumnLookup.isBlank(columnName)
				&& this.columnInfo.containsKey(columnName))
			return ((ColumnInfo) this.columnInfo.get(columnName)).type;
		return "";
	}

	// Formatting the value in the required format
	public static String formatValue(String value, String type)
			throws ApiException {
		return formatValueWithPattern(value, type, "yyyy-MM-dd'T'HH:mm:ss.ffffzzz");
	}

	// Formatting dates with the given pattern and booleans as true/false
	public static String formatValueWithPattern(String value, String type, String format)
			throws ApiException {
		// Date and datetime values are parsed and reformatted with the pattern; Boolean values
		// become "true" or "false", with false as the fallback given to the parse; other types
		// pass through unchanged.
		if (XmlUtils.sameText(type, "Date") || XmlUtils.sameText(type, "datetime")) {
			DateFormatter df = DateFormatter.parse(value);
			value = df.format(format);
		} else if (XmlUtils.sameText(type, "Boolean"))
			value = XmlUtils.parseBoolean(value, false) ? "true" : "false";

		return value;
	}

	public class ColumnInfo {
		public String alias;
		public String type;

		public ColumnInfo(String alias, String type) {
			this.alias = alias;
			this.type = type;
		}
	}

	/**
	 * A null operation, or one with no "*" entry in its select list, gives false.
	 */
	public static boolean hasWildcardColumn(Operation operation) {
		if (operation == null)
            return false;
		for (int i = 0; i < operation.selectList.size(); i++) {
			ColumnDefinition col = operation.selectList.get(i);
			if (col.name.equals("*"))
                return true;
			else continue;
		}
		return false;
	}

}
