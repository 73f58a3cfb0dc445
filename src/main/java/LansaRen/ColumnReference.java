package LansaRen;

import java.util.List;

/**
 * A column of the table named in a statement, as Name or Table.Name; "*" stands for every column.
 */
public class ColumnReference extends RequestColumn implements ColumnExpression {
    private final String table;

    public ColumnReference(String table, String name) {
        this.table = table;
        this.name = name;
    }

    public String getTable() {
        return table;
    }

    public Object getValue() {
        return name;
    }

    public int getSqlType(PropertyCatalog catalog) throws ApiException {
        return catalog.require(name).getSqlType();
    }

    public Object evaluate(TypedRow row) throws ApiException {
        return row.get(table, name);
    }

    public void collectColumns(List<ColumnReference> columns) {
        columns.add(this);
    }
}
