package LansaRen;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.List;

/**
 * A literal or parameter value, or a function call such as CONTAINS(column, 'text') with its
 * parameters.
 */
public class ConstantColumn extends RequestColumn implements ColumnExpression {
    private final Object value;
    private final List<RequestColumn> parameters;

    /**
     * A value: text, a number (Integer, Long, BigDecimal, Double) or a Boolean.
     */
    public ConstantColumn(Object value) {
        this.value = value;
        this.parameters = null;
        this.name = String.valueOf(value);
    }

    public ConstantColumn(String function, List<RequestColumn> parameters) {
        this.value = null;
        this.parameters = parameters;
        this.name = function;
    }

    public List<RequestColumn> getParameters() {
        return parameters;
    }

    /**
     * The value as text.
     */
    public Object getValue() {
        return value == null ? null : value.toString();
    }

    public int getSqlType(PropertyCatalog table) throws ApiException {
        if (parameters != null) {
            for (RequestColumn p : parameters) {
                p.getSqlType(table);
            }
            if (!name.equalsIgnoreCase("CONTAINS") || parameters.size() != 2) {
                throw ErrorFactory.create("500", "Unknown function {0} with {1} parameters.", name, parameters.size());
            }
            return Types.BOOLEAN;
        }
        return value instanceof Integer ? Types.INTEGER : value instanceof Long ? Types.BIGINT
            : value instanceof BigDecimal ? Types.DECIMAL : value instanceof Double ? Types.DOUBLE
            : value instanceof Boolean ? Types.BOOLEAN : Types.VARCHAR;
    }

    /**
     * CONTAINS is true when the first parameter holds the second, without regard to case.
     */
    public Object evaluate(TypedRow row) throws ApiException {
        if (parameters == null) {
            return value;
        }
        Object text = parameters.get(0).evaluate(row);
        Object part = parameters.get(1).evaluate(row);
        return text != null && part != null && text.toString().toLowerCase().contains(part.toString().toLowerCase());
    }

    public void collectColumns(List<ColumnReference> columns) {
        if (parameters != null) {
            for (RequestColumn p : parameters) {
                p.collectColumns(columns);
            }
        }
    }
}
