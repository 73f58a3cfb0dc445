package LansaRen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A parsed INSERT, UPSERT, UPDATE or DELETE on one table: the columns it writes (for UPDATE, each
 * one's expression is the value it sets), the rows of values it sends and its WHERE tree. It is the
 * QueryDefinition a data extension writer runs: each of its parts is the statement itself, whose
 * text the engine answers with the rows to send.
 */
public class WriteRequest implements QueryStatement, QueryDefinition {
    private final String kind;
    private final String sql;
    private final ColumnCollection<RequestColumn> columns = new ColumnCollection<RequestColumn>();
    private final List<Object[]> rows = new ArrayList<Object[]>();
    private TableReference table;
    private FilterNode where;
    private String[] keys = new String[0];

    WriteRequest(String kind, String sql) {
        this.kind = kind;
        this.sql = sql;
    }

    /**
     * INSERT, UPSERT, UPDATE or DELETE.
     */
    public String getKind() {
        return kind;
    }

    public PrivilegeType getPrivilege() {
        return kind.equals("UPDATE") ? PrivilegeType.Update_priv : kind.equals("DELETE") ? PrivilegeType.Delete_priv : PrivilegeType.Insert_priv;
    }

    public FilterNode getWhere() {
        return where;
    }

    void setWhere(FilterNode where) {
        this.where = where;
    }

    public ColumnCollection<RequestColumn> getColumns() {
        return columns;
    }

    public TableReference getTable() {
        return table;
    }

    void setTable(TableReference table) {
        this.table = table;
    }

    /**
     * The values of each row to send, in the order of the columns; an UPDATE's one row holds the
     * values it sets.
     */
    public List<Object[]> getRows() {
        return rows;
    }

    /**
     * The statement's text.
     */
    public String getXml() {
        return sql;
    }

    public boolean isEmpty() {
        return false;
    }

    public QueryStatement getQuery() {
        return this;
    }

    public QueryStatement getStatement() {
        return this;
    }

    public QueryDefinition getInsert() {
        return this;
    }

    public QueryDefinition getUpdate() {
        return this;
    }

    public QueryDefinition getSave() {
        return this;
    }

    /**
     * Makes an UPDATE's rows the keys of the rows its WHERE selected, each followed by the values it
     * sets.
     */
    void setKeys(String[] names, List<Object[]> selected) {
        Object[] values = rows.get(0);
        rows.clear();
        for (Object[] key : selected) {
            Object[] row = Arrays.copyOf(key, key.length + values.length);
            System.arraycopy(values, 0, row, key.length, values.length);
            rows.add(row);
        }
        keys = names;
    }

    /**
     * The rows to send under their column names: an UPDATE's keys first.
     */
    SPResultData toRows() {
        List<PropertyDefinition> names = new ArrayList<PropertyDefinition>();
        for (String key : keys) {
            names.add(new PropertyDefinition(key, key));
        }
        for (RequestColumn column : columns) {
            names.add(new PropertyDefinition(column.getName(), column.getName()));
        }
        return new SPResultData(table.getName(), names.toArray(new PropertyDefinition[0]), rows);
    }

    /**
     * An UPDATE: its columns' expressions are the values it sets.
     */
    static final class Update extends WriteRequest implements UpdateRequest {
        Update(String sql) {
            super("UPDATE", sql);
        }
    }

    static final class Delete extends WriteRequest implements DeleteRequest {
        Delete(String sql) {
            super("DELETE", sql);
        }
    }
}
