package LansaRen;

import java.util.List;

/**
 * A column of a statement's select list, or an operand of its WHERE tree: its name, the label it is
 * shown under (its alias), its type against a table's columns, and its value in a row.
 */
public abstract class RequestColumn implements WhereNode {
    protected String name;
    private String alias;

    public String getName() {
        return name;
    }

    public Object getExpression() {
        return this;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * The name the result shows: the alias, else the name.
     */
    public String getLabel() {
        return alias != null ? alias : name;
    }

    /**
     * The java.sql.Types code of the value; a column the table does not have is an error.
     */
    public abstract int getSqlType(PropertyCatalog table) throws ApiException;

    /**
     * The value in a row: a column's value typed by its column, a constant, or what an expression
     * or a function gives.
     */
    public abstract Object evaluate(TypedRow row) throws ApiException;

    /**
     * Adds the table columns this one reads.
     */
    public abstract void collectColumns(List<ColumnReference> columns);

    /**
     * What the cursor reads the column as: its name, its alias and the table it names.
     */
    public ColumnInfo getColumnInfo() {
        String table = this instanceof ColumnReference ? ((ColumnReference) this).getTable() : null;
        return new ColumnInfo(name, alias, new TableReference(null, null, table, table));
    }

    /**
     * A row's values by column name, typed by the table's columns.
     */
    public interface TypedRow {
        Object get(String column) throws ApiException;

        /**
         * The value of a column the statement qualifies by its table (null for none).
         */
        default Object get(String table, String column) throws ApiException {
            return get(column);
        }
    }
}
