/*
 * Arithmetic results are computed per row from two operand columns, and the expression's name is
 * built from the operands' names. getSqlType resolves the result type and stores it in a field.
 * evaluate then branches on that stored type, so getSqlType must run first. Until it does, the
 * type is Types.NULL and the default branch computes in double.
 */
package LansaRen;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Types;
import java.util.List;

/**
 * Arithmetic on two operands (+, -, *, /, %). Its type comes from TypePrecedenceTable; + on two
 * texts joins them.
 */
public class ExpressionColumn extends RequestColumn {
    private final RequestColumn left;
    private final char operator;
    private final RequestColumn right;
    private int type = Types.NULL;

    public ExpressionColumn(RequestColumn left, char operator, RequestColumn right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
        // an operand that is itself an expression keeps its parentheses: Qty-(2*3) is not (Qty-2)*3
        this.name = (left instanceof ExpressionColumn ? "(" + left.getName() + ")" : left.getName()) + operator
            + (right instanceof ExpressionColumn ? "(" + right.getName() + ")" : right.getName());
    }

    public int getSqlType(PropertyCatalog table) throws ApiException {
        type = TypePrecedenceTable.lookup(left.getSqlType(table), right.getSqlType(table));
        return type;
    }

    public Object evaluate(TypedRow row) throws ApiException {
        Object a = left.evaluate(row);
        Object b = right.evaluate(row);
        // A null operand makes the whole result null.
        if (a == null || b == null) {
            return null;
        }
        try {
            switch (type) {
                case Types.VARCHAR:
                    // Text allows only +: "ab" + "cd" gives "abcd".
                    if (operator != '+') {
                        throw ErrorFactory.create("500", "The operator {0} does not apply to text.", operator);
                    }
                    return a.toString() + b;
                case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
                    // Integer types are computed in long and returned as int unless BIGINT, so 7/2
                    // gives 3 and 7%2 gives 1.
                    long x = Long.parseLong(a.toString()), y = Long.parseLong(b.toString());
                    long r = operator == '+' ? x + y : operator == '-' ? x - y : operator == '*' ? x * y : operator == '/' ? x / y : x % y;
                    return type == Types.BIGINT ? (Object) r : (Object) (int) r;
                case Types.NUMERIC: case Types.DECIMAL:
                    BigDecimal p = new BigDecimal(a.toString()), q = new BigDecimal(b.toString());
                    // Division rounds to DECIMAL64, 16 significant digits, so 1/3 gives
                    // 0.3333333333333333.
                    return operator == '+' ? p.add(q) : operator == '-' ? p.subtract(q) : operator == '*' ? p.multiply(q)
                        : operator == '/' ? p.divide(q, MathContext.DECIMAL64) : p.remainder(q);
                default:
                    // Every other type, including the unset Types.NULL, uses double arithmetic:
                    // 7/2 gives 3.5, and dividing by zero gives Infinity rather than an error.
                    double d = Double.parseDouble(a.toString()), e = Double.parseDouble(b.toString());
                    return operator == '+' ? d + e : operator == '-' ? d - e : operator == '*' ? d * e : operator == '/' ? d / e : d % e;
            }
        } catch (ArithmeticException | NumberFormatException e) {
            // Integer or decimal division by zero, or an operand that does not parse as the chosen
            // type, becomes an ApiException that names the expression.
            throw ErrorFactory.create("500", "Cannot compute {0}: {1}", name, e.getMessage());
        }
    }

    public void collectColumns(List<ColumnReference> columns) {
        // Left operand's columns first, then the right's.
        left.collectColumns(columns);
        right.collectColumns(columns);
    }
}
