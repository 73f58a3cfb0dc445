package LansaRen;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * One comparison of a WHERE tree, such as Name = 'x', Name LIKE 'a%', ID IN (1, 2), Name IS NULL,
 * or CONTAINS(Name, 'x') (compared = true).
 */
public class SimpleFilter implements FilterNode {
    private final RequestColumn left;
    private final ComparisonOperator operator;
    private final String operatorText;
    private final RequestColumn right;
    private final List<RequestColumn> values;

    /**
     * values holds the list of IN and is null otherwise; right is then its first member.
     */
    public SimpleFilter(RequestColumn left, ComparisonOperator operator, String operatorText, RequestColumn right, List<RequestColumn> values) {
        this.left = left;
        this.operator = operator;
        this.operatorText = operatorText;
        this.right = right;
        this.values = values;
    }

    public WhereNode getLeft() {
        return left;
    }

    public WhereNode getRight() {
        return right;
    }

    public List<RequestColumn> getValues() {
        return values;
    }

    public ComparisonOperator getOperator() {
        return operator;
    }

    /**
     * The operator as written: =, !=, <>, <, <=, >, >=, LIKE, IN, IS or IS NOT.
     */
    public String getOperatorText() {
        return operatorText;
    }

    public void validate(PropertyCatalog table) throws ApiException {
        left.getSqlType(table);
        for (RequestColumn value : values != null ? values : List.of(right)) {
            value.getSqlType(table);
        }
    }

    public void collectColumns(List<ColumnReference> columns) {
        left.collectColumns(columns);
        for (RequestColumn value : values != null ? values : List.of(right)) {
            value.collectColumns(columns);
        }
    }

    public boolean test(RequestColumn.TypedRow row) throws ApiException {
        Object a = left.evaluate(row);
        if (operatorText.startsWith("IS")) {
            return (a == null) == (operator == ComparisonOperator.EQUAL);
        }
        if (operator == ComparisonOperator.IN) {
            for (RequestColumn value : values) {
                Object b = value.evaluate(row);
                if (a != null && b != null && compare(a, b) == 0) {
                    return true;
                }
            }
            return false;
        }
        Object b = right.evaluate(row);
        if (a == null || b == null) {
            return false;
        }
        if (operator == ComparisonOperator.LIKE) {
            return like(a.toString(), b.toString());
        }
        int order = compare(a, b);
        switch (operator) {
            case EQUAL: return order == 0;
            case NOT_EQUAL: return order != 0;
            case SMALLER: return order < 0;
            case SMALLER_EQUAL: return order <= 0;
            case BIGGER: return order > 0;
            default: return order >= 0;
        }
    }

    /**
     * Orders two values as the API does: numbers by value, dates by time (a value without an
     * offset read as UTC), booleans as such ("false" and "0" false, any
     * other value true), text without regard to case.
     */
    static int compare(Object a, Object b) {
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(!XmlUtils.isFalse(a.toString()), !XmlUtils.isFalse(b.toString()));
        }
        try {
            if (a instanceof Number || b instanceof Number) {
                return new BigDecimal(a.toString().trim()).compareTo(new BigDecimal(b.toString().trim()));
            }
            if (a instanceof Date || b instanceof Date) {
                return time(a).compareTo(time(b));
            }
        } catch (NumberFormatException | DateTimeParseException e) {
            // values of different kinds are ordered as text
        }
        return a.toString().compareToIgnoreCase(b.toString());
    }

    private static LocalDateTime time(Object value) {
        if (value instanceof java.sql.Timestamp) {
            return ((java.sql.Timestamp) value).toLocalDateTime();
        }
        if (value instanceof java.sql.Date) {
            return ((java.sql.Date) value).toLocalDate().atStartOfDay();
        }
        String text = value.toString().trim().replace(' ', 'T');
        if (text.length() == 10) {
            return LocalDate.parse(text).atStartOfDay();
        }
        try {
            return LocalDateTime.parse(text);
        } catch (DateTimeParseException e) {
            return OffsetDateTime.parse(text).atZoneSameInstant(ZoneOffset.UTC).toLocalDateTime();
        }
    }

    /**
     * SQL LIKE without regard to case: % for any run of characters, _ for one.
     */
    static boolean like(String value, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
    }
}
