/*
 * Serves a list of DataRecord rows as cursor columns. buildColumns turns each selected column into
 * a ColumnMapping: either a position in the record's value vector, when the first row is indexed
 * and the name is found, or a descriptor for lookup by name. valueAt then reads the current row
 * through that mapping. The mapping is rebuilt in initialize and setData, so the qualify,
 * unqualified and alias flags only take effect if they are set before those calls. A null row list
 * counts as zero rows and stops advance and retreat.
 */
package LansaRen;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

class CursorColumnBinder extends BaseCursor {
	private List<DataRecord> rows;
	private ColumnMapping[] columns;
	/**
	 * When a read value equals this object, valueAt returns null in its place.
	 */
	private Object ignoredValue;
	private boolean qualifyNames;
	private boolean unqualified;
	private boolean useAliasName;

	//EXTENDED SAVE STATE
	class SavedState {
		public List<DataRecord> rows;
		public ColumnMapping[] columns;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////

	class ColumnMapping {
		/**
		 * An index of 0 or more is a position in the record's values. Both -1 (name lookup) and -2
		 * (aliased column) fall to the descriptor branch in valueAt.
		 */
		public int index;
		public Descriptor descriptor;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////

	public CursorColumnBinder(CursorFactory factory, CursorSource parent, List<DataRecord> rows) {
		super(factory, parent);
		this.rows = rows;
        this.unqualified = false;
		this.useAliasName = true;
		this.qualifyNames = false;
	}

	// INITIALIZATION
	@Override
	public void initialize(Hashtable<String,PropertyCatalog> params) throws Exception {
		super.initialize(params);
		buildColumns();
	}

	// PARAMETERS

	@Override
	void setData(Object value) throws Exception {
		// The columns are cleared and rebuilt for the new rows, and the position is set to -1,
		// before the first row.
		rows = (List<DataRecord>)value;
		columns = null;
		buildColumns();
		setPosition(-1);
	}

	public void setIgnoredValue(Object value) {
		ignoredValue = value;
	}


	public void setQualifyNames(boolean value) {
		qualifyNames = value;
	}

	public void setUnqualified(boolean value) {
		unqualified = value;
	}
	
	public void setUseAliasName(boolean value) {
		useAliasName = value;
	}

	// CURSOR
	@Override
	public int rowCount() {
		return rows == null ? 0 : rows.size();
	}

	@Override
	public Object saveState() {
		// The saved state holds references to the current rows and columns, not copies.
		// restoreState puts both back and then passes the same object to the base class.
		SavedState retval = new SavedState();
		retval.columns = columns;
		retval.rows = rows;
		return retval;
	}

	@Override
	public void restoreState(Object state) {
		SavedState savedState = (SavedState)state;
		columns = savedState.columns;
		rows = savedState.rows;
		super.restoreState(state);
	}

	@Override
	public boolean advance() throws Exception {
		if (rows == null)
			return false;
		return super.advance();
	}

	@Override
	public boolean retreat() throws Exception {
		if (rows == null)
			return false;
		return super.retreat();
	}

	@Override
	public void reset() throws Exception {
		// A closed cursor is left untouched. Otherwise rows and columns are dropped, so advance
		// and retreat return false until new data arrives.
		if (!closed) {
			columns = null;
			rows = null;
			super.reset();
		}
	}

	@Override
	protected String valueAt(int column) throws Exception {
		ColumnMapping mapping = columns[column];
		int index = mapping.index;
		String retval = null;
		DataRecord record = rows.get(rowIndex);
		if (record == null) {
			return null;
		}
		// map by index
		if (index > -1) {
			Vector data = record.getValues();
			// An index past the end of this record's values leaves the result null rather than
			// failing.
			if (data.size() > index)
				retval = (String)data.get(index);
		}
		// map by name
		else if (!record.isIndexed()) {
			PropertyGroup group = record.getProperties();
			retval = group.getValue(mapping.descriptor, true);
		}
		// With ignoredValue "N/A", a cell holding "N/A" comes back as null, and any other value
		// passes through unchanged.
		return ignoredValue != null && ignoredValue.equals(retval) ? null : retval;
	}

	private void buildColumns() throws Exception {

		HashMap<String,Integer> columnNames = null;

		// Only the first record's column indexes are read, and they are applied to every row.
		// Positional mapping is possible only when that record is indexed.
		if (rows != null &&  
			rows.size() > 0) {
			if (rows.get(0).isIndexed()) {
				//get the column names that are already in the first record
				columnNames = rows.get(0).getColumnIndexes();
			}
		}


		if (selectedColumns == null) {
			columns = new ColumnMapping[0];
		} else {
			columns = new ColumnMapping[selectedColumns.size()];
			for (int i = 0; i < selectedColumns.size(); ++i) {
				ColumnMapping mapping = new ColumnMapping();
				ColumnInfo column = selectedColumns.get(i).getColumnInfo();
				// An aliased column always maps by descriptor, and the descriptor is looked up by
				// the column's name, not by its alias.
				if (!XmlUtils.isEmpty(column.alias)) {
					mapping.index = -2;
					mapping.descriptor = ColumnLookup.findDescriptor(column.name);
				} else if (columnNames != null && column.name != null) {
					String name;
					// Example: qualifyNames on, unqualified off, and table alias "T" with column
					// "Id" gives the key "t.id". An empty table name gives just "id".
					if (!unqualified && qualifyNames){
						String table = useAliasName ? column.getTable().getAlias() : column.getTable().getName();
						if (XmlUtils.isEmpty(table)) {
							name = column.name.toLowerCase();
						}
						else {
							name = (table + "." + column.name).toLowerCase();
						}					
					}
					else {
						name = column.name.toLowerCase();
					}

					Object retrievedIndex = null;

					// try the computed name first, then the plain column name
					if( columnNames.containsKey(name) ){
						retrievedIndex = columnNames.get(name);
					}
					else if( columnNames.containsKey(column.name) ){
						retrievedIndex = columnNames.get(column.name);
					}


					if( retrievedIndex != null ){
						mapping.index = (Integer) retrievedIndex;
					} else {
						mapping.index = -1;
					}
				} else {
					mapping.index = -1;
					String name;
					// This branch ignores the unqualified flag and always takes the table's name
					// rather than its alias, falling back to the source table's name.
					if (qualifyNames) {
						String table = column.getTable().getName();
						if (table == null && sourceTable != null)
							table = sourceTable.getTableName();
						name = table + "." + column.name;
					} else {
						name = column.name;
					}

					if (null != name) {
						String lookupName = XmlUtils.unescapeName(name, true);
						if (column != null && (mapping.descriptor = ColumnLookup.findDescriptor(lookupName)) == null) {
							//retry with the normalized column name
							column.name = XmlUtils.normalizeCase(column.name);
							mapping.descriptor = ColumnLookup.findDescriptor(column.name);
						}
					}
				}
				columns[i] = mapping;
			}
		}
	}
}
