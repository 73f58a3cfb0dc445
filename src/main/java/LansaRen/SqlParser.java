/*
 * Turns SQL text into request objects. The constructor splits the whole text into tokens at once,
 * and each recursive-descent method then consumes them through a shared position cursor with peek,
 * accept and expect. A method may rewind the cursor to backtrack. Every public entry point builds
 * a fresh parser, so position and the count of ? markers consumed start at zero per statement.
 * Parameters are bound by the order in which their ? markers are parsed.
 */
package LansaRen;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a SELECT statement into a RetrieveRequest, by recursive descent:
 * SELECT columns FROM table [alias] [WHERE condition] [ORDER BY column [ASC|DESC], ...] [LIMIT n].
 * A column is *, or an expression (names, literals, ?, NULL, + - * / %, functions) with an optional
 * alias; a condition joins comparisons (= != <> < <= > >=, LIKE, IN (...), IS [NOT] NULL, a
 * function such as CONTAINS) with AND, OR and parentheses. Each ? takes the next parameter.
 * The FROM table may be followed by [INNER] JOIN or LEFT [OUTER] JOIN table [alias] ON condition
 * (RIGHT and FULL are refused); SELECTs may be joined by UNION [ALL], the ORDER BY and LIMIT after
 * the last being the whole UNION's. parseCommand also reads CREATE [LOCAL] VIEW and
 * ALTER [LOCAL] VIEW name [(columns)] AS query, and DROP [LOCAL] VIEW name.
 */
public class SqlParser {
    /**
     * A string literal keeps its opening quote and a quoted name gets a leading '['. Neither can
     * then match a keyword in accept.
     */
    private final List<String> tokens = new ArrayList<String>();
    /**
     * Holds the offset in sql where each token starts, kept index-for-index with tokens; command()
     * uses it to cut out a view's query text.
     */
    private final List<Integer> starts = new ArrayList<Integer>();
    private final String sql;
    private final List<Object> parameters;
    /**
     * Index of the next unread token; it may run past the end, where peek yields "".
     */
    private int position;
    /**
     * Counts the ? markers read so far; the next one takes parameters.get(parameterIndex).
     */
    private int parameterIndex;

    private SqlParser(String sql, List<Object> parameters) throws ApiException {
        this.parameters = parameters;
        this.sql = sql;
        // Tokenizing here means bad characters and unterminated strings or names throw before any
        // grammar is checked.
        tokenize(sql);
    }

    public static RetrieveRequest parse(String sql, List<Object> parameters) throws ApiException {
        return new SqlParser(sql, parameters).select();
    }

    /**
     * A stored procedure call: its name, and its parameters' names (null for one given by
     * position) and values.
     */
    public static final class ProcedureCall {
        public final String name;
        /**
         * Parallel to values: entry i is the name of value i, or null when that value was given by
         * position.
         */
        public final List<String> names = new ArrayList<String>();
        public final List<String> values = new ArrayList<String>();

        ProcedureCall(String name) {
            this.name = name;
        }
    }

    /**
     * Reads EXEC name [[@]parameter =] value, ... or CALL name(value, ...); null for a statement of
     * another kind.
     */
    public static ProcedureCall parseCall(String sql, List<Object> parameters) throws ApiException {
        SqlParser parser = new SqlParser(sql, parameters);
        // Each accept is tried in turn; when none of EXEC, EXECUTE or CALL is first, nothing is
        // consumed and the statement is not a call.
        if (!parser.accept("EXEC") && !parser.accept("EXECUTE") && !parser.accept("CALL")) {
            return null;
        }
        ProcedureCall call = new ProcedureCall(parser.name());
        // The parentheses are optional, so both CALL p(1) and EXEC p 1 are read.
        boolean parenthesised = parser.accept("(");
        while (!parser.peek().isEmpty() && !parser.peek().equals(")") && !parser.peek().equals(";")) {
            int start = parser.position;
            // A name is only taken as a parameter name if '=' follows. Otherwise the cursor
            // rewinds and the token is reread as the value. EXEC p @a = 1, 2 gives names [a, null]
            // and values ["1", "2"].
            boolean named = parser.accept("@") || parser.isName(parser.peek());
            String name = named ? parser.name() : null;
            if (named && !parser.accept("=")) {
                parser.position = start;
                name = null;
            }
            // The value is evaluated with no row, so it must come from literals, ? or arithmetic
            // on them.
            Object value = parser.primary().evaluate(null);
            call.names.add(name);
            call.values.add(value == null ? null : value.toString());
            // A missing comma ends the list; any leftover tokens are caught by the check below.
            if (!parser.accept(",")) {
                break;
            }
        }
        if (parenthesised) {
            parser.expect(")");
        }
        parser.accept(";");
        // After the optional ')' and ';', any token left over makes the call a syntax error.
        if (parser.position < parser.tokens.size()) {
            throw syntax("unexpected text", parser.peek());
        }
        return call;
    }

    private void tokenize(String sql) throws ApiException {
        int i = 0;
        while (i < sql.length()) {
            char c = sql.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            // Every branch below adds exactly one token or throws, which keeps starts aligned with
            // tokens.
            starts.add(start);
            if (c == '\'') {
                // a quote is doubled to stand for itself
                StringBuilder text = new StringBuilder("'");
                for (i++; ; i++) {
                    if (i >= sql.length()) {
                        throw syntax("an unterminated string", sql.substring(start));
                    }
                    if (sql.charAt(i) == '\'') {
                        // Trace for 'it''s': at the doubled quote the index skips one quote,
                        // appends the other and continues, giving the token "'it's".
                        if (i + 1 < sql.length() && sql.charAt(i + 1) == '\'') {
                            i++;
                        } else {
                            break;
                        }
                    }
                    text.append(sql.charAt(i));
                }
                tokens.add(text.toString());
                // Steps past the closing quote, which the loop broke on without appending.
                i++;
            } else if (c == '[' || c == '"' || c == '`') {
                // The closer is ']' for '[' and the same character for '"' and '`'; there is no
                // escape for a closer inside the name.
                int end = sql.indexOf(c == '[' ? ']' : c, i + 1);
                if (end < 0) {
                    throw syntax("an unterminated name", sql.substring(start));
                }
                tokens.add("[" + sql.substring(i + 1, end));
                i = end + 1;
            } else if (Character.isLetterOrDigit(c) || c == '_' || (c == '.' && i + 1 < sql.length() && Character.isDigit(sql.charAt(i + 1)))) {
                // A '.' stays inside the token only when the token began with a digit and a digit
                // follows. So 1.5 is one token and a.b is three. Letters are absorbed too, so
                // 12abc becomes one token that primary rejects as a bad number.
                while (i < sql.length() && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_'
                    || (sql.charAt(i) == '.' && Character.isDigit(sql.charAt(start)) && i + 1 < sql.length() && Character.isDigit(sql.charAt(i + 1))))) {
                    i++;
                }
                tokens.add(sql.substring(start, i));
            } else if (i + 1 < sql.length() && (sql.startsWith("<=", i) || sql.startsWith(">=", i) || sql.startsWith("<>", i) || sql.startsWith("!=", i))) {
                tokens.add(sql.substring(i, i + 2));
                i += 2;
            } else if ("=<>(),.*+-/%?;@".indexOf(c) >= 0) {
                tokens.add(String.valueOf(c));
                i++;
            } else {
                // Any other character, such as '#', is rejected at the position it appears.
                throw syntax("an unexpected character", String.valueOf(c));
            }
        }
    }

    private static ApiException syntax(String what, String near) {
        return ErrorFactory.create("500", "Syntax error: {0} near '{1}'.", what, near);
    }

    private String peek() {
        // Returning "" at the end lets callers compare tokens without a bounds check, since ""
        // matches no keyword.
        return position < tokens.size() ? tokens.get(position) : "";
    }

    private boolean accept(String keyword) {
        // The match ignores case, so select, SELECT and Select all match.
        if (peek().equalsIgnoreCase(keyword)) {
            position++;
            return true;
        }
        return false;
    }

    private void expect(String keyword) throws ApiException {
        if (!accept(keyword)) {
            // When the tokens have run out, the message says "the end" instead of quoting an empty
            // token.
            throw syntax("expected " + keyword, position < tokens.size() ? peek() : "the end");
        }
    }

    /**
     * These words never count as bare names, so SELECT a FROM t does not take FROM as an alias of
     * a; SELECT a b FROM t does make b an alias.
     */
    private static final List<String> RESERVED = List.of("SELECT", "FROM", "WHERE", "ORDER", "BY", "LIMIT", "AND", "OR", "NOT",
        "AS", "IN", "IS", "LIKE", "NULL", "ASC", "DESC", "TRUE", "FALSE", "JOIN", "INNER", "LEFT", "OUTER", "ON", "UNION", "ALL",
        "RIGHT", "FULL");

    private boolean isName(String token) {
        // A bracketed or quoted name always counts as a name, even when its text is a reserved
        // word.
        return token.startsWith("[") || (!token.isEmpty() && (Character.isLetter(token.charAt(0)) || token.charAt(0) == '_')
            && !RESERVED.contains(token.toUpperCase()));
    }

    private String name() throws ApiException {
        String token = peek();
        if (!isName(token)) {
            throw syntax("expected a name", position < tokens.size() ? token : "the end");
        }
        position++;
        return token.startsWith("[") ? token.substring(1) : token;
    }

    private RetrieveRequest select() throws ApiException {
        RetrieveRequest request = new RetrieveRequest();
        expect("SELECT");
        do {
            // continue in a do-while jumps to the while test, so * may be followed by more columns
            // after a comma.
            if (accept("*")) {
                request.getColumns().add(new ColumnReference(null, "*"));
                continue;
            }
            RequestColumn column = expression();
            // An alias may follow with or without AS; a following non-reserved name is enough.
            if (accept("AS") || isName(peek())) {
                column.setAlias(name());
            }
            request.getColumns().add(column);
        } while (accept(","));
        expect("FROM");
        TableSource last = table(true);
        request.setTable(last);
        // LEFT gives a left join, and INNER or a bare JOIN gives an inner join. The bare JOIN is
        // only peeked at, so expect("JOIN") below consumes it in both forms. RIGHT and FULL end
        // the loop, because they are reserved and are neither an alias nor a join start. They then
        // fail at end().
        for (JoinType type; (type = accept("LEFT") ? JoinType.LEFT : accept("INNER") || peek().equalsIgnoreCase("JOIN") ? JoinType.INNER : null) != null; ) {
            if (type == JoinType.LEFT) {
                accept("OUTER");
            }
            expect("JOIN");
            TableSource target = table(true);
            expect("ON");
            // Each join hangs off the table joined just before it. FROM a JOIN b ON x JOIN c ON y
            // chains a to b to c.
            last.setJoin(new JoinLink(type, target, condition(), null, null));
            last = target;
        }
        if (accept("WHERE")) {
            request.setWhere(condition());
        }
        if (accept("ORDER")) {
            expect("BY");
            do {
                RequestColumn column = expression();
                // DESC is tried first; otherwise the order is ascending and an explicit ASC is
                // simply consumed.
                SortDirection direction = accept("DESC") ? SortDirection.Desc : SortDirection.Asc;
                if (direction == SortDirection.Asc) {
                    accept("ASC");
                }
                request.getOrderBy().add(new OrderByColumn(column, direction));
            } while (accept(","));
        }
        if (accept("LIMIT")) {
            RequestColumn count = primary();
            Object limit = count instanceof ConstantColumn ? count.evaluate(null) : null;
            // Only an Integer passes, from a literal or a ? parameter. LIMIT 5000000000 parses as
            // a Long and LIMIT 2.5 as a BigDecimal, and both are rejected.
            if (!(limit instanceof Integer)) {
                throw syntax("LIMIT takes a whole number", String.valueOf(limit));
            }
            request.setLimit((Integer) limit);
        }
        // When UNION follows, the end-of-statement check is left to query(), which reads the next
        // SELECT.
        if (!peek().equalsIgnoreCase("UNION")) {
            end();
        }
        return request;
    }

    private void end() throws ApiException {
        accept(";");
        if (position < tokens.size()) {
            throw syntax("unexpected text", peek());
        }
    }

    /**
     * A name, as [[catalog.]schema.]name, and with alias its alias.
     */
    private TableSource table(boolean alias) throws ApiException {
        List<String> parts = new ArrayList<String>();
        parts.add(name());
        while (accept(".")) {
            parts.add(name());
        }
        // Views and write targets pass alias=false, so the name is not followed by an alias there.
        String as = alias && (accept("AS") || isName(peek())) ? name() : null;
        int n = parts.size();
        // Only the last three dotted parts are used; w.x.y.z keeps x, y and z, and a single part
        // leaves catalog and schema null.
        return new TableSource(n > 2 ? parts.get(n - 3) : null, n > 1 ? parts.get(n - 2) : null, null, parts.get(n - 1), null, as, null, 0, 0, null);
    }

    public static ParsedStatement parseCommand(String sql, List<Object> parameters) throws ApiException {
        return new SqlParser(sql, parameters).command();
    }

    private ParsedStatement command() throws ApiException {
        String verb = peek().toUpperCase();
        if (verb.equals("CREATE") || verb.equals("ALTER") || verb.equals("DROP")) {
            // Consumes the verb, which the check above only peeked at.
            position++;
            boolean local = accept("LOCAL");
            expect("VIEW");
            TableSource view = table(false);
            ColumnCollection<String> columns = new ColumnCollection<String>();
            if (accept("(")) {
                do {
                    columns.add(name());
                } while (accept(","));
                expect(")");
            }
            // DROP accepts an optional column list too, and nothing may follow it but a semicolon.
            if (verb.equals("DROP")) {
                end();
                return new ParsedStatement(null, null, new DropStatement(local ? "LOCAL VIEW" : "VIEW", view, columns));
            }
            expect("AS");
            // Cuts the raw text from the token after AS to the end, minus a final semicolon.
            // CREATE VIEW v AS SELECT a FROM t; stores "SELECT a FROM t".
            String query = sql.substring(position < starts.size() ? starts.get(position) : sql.length()).trim().replaceAll(";$", "").trim();
            // The query is parsed only to validate it and to check the text through to its end;
            // the parsed result is not kept.
            query();
            return verb.equals("CREATE") ? new ParsedStatement(new CreateViewStatement(view, columns, query, local), null, null)
                : new ParsedStatement(null, new AlterViewStatement(view, columns, query, local), null);
        }
        return new ParsedStatement(query());
    }

    private QueryRequest query() throws ApiException {
        QueryRequest query = select();
        RetrieveRequest last = null;
        while (accept("UNION")) {
            boolean all = accept("ALL");
            last = select();
            // UNIONs nest to the left: A UNION B UNION ALL C becomes a composite of (A UNION B)
            // with C, with all set only on the outer one.
            query = new CompositeRequest((ObjectRequest) query, last, all);
        }
        if (last != null) {
            // ORDER BY and LIMIT after the last SELECT are the whole UNION's
            ((CompositeRequest) query).getOrderBy().addAll(last.getOrderBy());
            ((CompositeRequest) query).setLimit(last.getLimit());
            // ORDER BY and LIMIT are moved, not copied, so they apply once to the whole UNION and
            // not again to the last SELECT.
            last.getOrderBy().clear();
            last.setLimit(-1);
        }
        return query;
    }

    private FilterNode condition() throws ApiException {
        FilterNode left = conjunction();
        // OR binds more loosely than AND and groups left to right. a=1 OR b=2 AND c=3 becomes a=1
        // OR (b=2 AND c=3).
        while (accept("OR")) {
            left = new CompoundFilter(left, LogicalOperator.Or, conjunction());
        }
        return left;
    }

    private FilterNode conjunction() throws ApiException {
        FilterNode left = comparison();
        while (accept("AND")) {
            left = new CompoundFilter(left, LogicalOperator.And, comparison());
        }
        return left;
    }

    private FilterNode comparison() throws ApiException {
        if (peek().equals("(")) {
            // a parenthesised condition, or an expression in parentheses that a comparison starts with
            int start = position;
            // Skips '(' to try reading a whole condition inside it.
            position++;
            try {
                FilterNode inner = condition();
                expect(")");
                return new FilterWrapper(inner);
            } catch (ApiException e) {
                // Rewinding lets (a + 1) > 2 parse. condition() fails on "a + 1" because ')' is
                // not a comparison operator, so the parenthesis is reread as part of an
                // expression.
                position = start;
            }
        }
        RequestColumn left = expression();
        String op = peek().toUpperCase();
        switch (op) {
            case "=": case "!=": case "<>": case "<": case "<=": case ">": case ">=":
                position++;
                // Both != and <> map to NOT_EQUAL; op keeps the operator as written, upper-cased.
                ComparisonOperator operator = op.equals("=") ? ComparisonOperator.EQUAL : op.equals("<") ? ComparisonOperator.SMALLER
                    : op.equals("<=") ? ComparisonOperator.SMALLER_EQUAL : op.equals(">") ? ComparisonOperator.BIGGER
                    : op.equals(">=") ? ComparisonOperator.BIGGER_EQUAL : ComparisonOperator.NOT_EQUAL;
                return new SimpleFilter(left, operator, op, expression(), null);
            case "LIKE":
                position++;
                return new SimpleFilter(left, ComparisonOperator.LIKE, op, expression(), null);
            case "IN":
                position++;
                expect("(");
                List<RequestColumn> values = new ArrayList<RequestColumn>();
                do {
                    values.add(expression());
                } while (accept(","));
                expect(")");
                // The first value also fills the single right-hand operand, and the full list is
                // passed alongside it.
                return new SimpleFilter(left, ComparisonOperator.IN, op, values.get(0), values);
            case "IS":
                position++;
                boolean not = accept("NOT");
                expect("NULL");
                // IS NULL is EQUAL against a null column, and IS NOT NULL is NOT_EQUAL; the text
                // IS or IS NOT records which form was written.
                return new SimpleFilter(left, not ? ComparisonOperator.NOT_EQUAL : ComparisonOperator.EQUAL, not ? "IS NOT" : "IS", new NullColumn(), null);
            default:
                if (left instanceof ConstantColumn && ((ConstantColumn) left).getParameters() != null) {
                    // a function that is a condition by itself, such as CONTAINS(Name, 'x')
                    return new SimpleFilter(left, ComparisonOperator.EQUAL, "=", new ConstantColumn("true"), null);
                }
                // Anything else after an expression, such as a bare column name, is an error.
                throw syntax("expected a comparison", position < tokens.size() ? peek() : "the end");
        }
    }

    private RequestColumn expression() throws ApiException {
        RequestColumn left = term();
        // + and - bind more loosely than * / % and group left to right, so a - b - c is (a - b) -
        // c.
        while (peek().equals("+") || peek().equals("-")) {
            // The operator is the single character of the token just consumed.
            char op = tokens.get(position++).charAt(0);
            left = new ExpressionColumn(left, op, term());
        }
        return left;
    }

    private RequestColumn term() throws ApiException {
        RequestColumn left = primary();
        while (peek().equals("*") || peek().equals("/") || peek().equals("%")) {
            char op = tokens.get(position++).charAt(0);
            left = new ExpressionColumn(left, op, primary());
        }
        return left;
    }

    private RequestColumn primary() throws ApiException {
        String token = peek();
        if (accept("(")) {
            RequestColumn inner = expression();
            expect(")");
            return inner;
        }
        // Unary minus is built as 0 minus the operand, so -5 becomes 0 - 5.
        if (accept("-")) {
            return new ExpressionColumn(new ConstantColumn(0), '-', primary());
        }
        if (accept("?")) {
            if (parameters == null || parameterIndex >= parameters.size()) {
                // The number reported is 1-based: a third ? with only two parameters gives
                // parameter 3.
                throw ErrorFactory.create("500", "No value is set for parameter {0}.", parameterIndex + 1);
            }
            Object value = parameters.get(parameterIndex++);
            // A null parameter becomes a null column, not a constant holding null.
            return value == null ? new NullColumn() : new ConstantColumn(value);
        }
        if (accept("NULL")) {
            return new NullColumn();
        }
        if (accept("TRUE") || accept("FALSE")) {
            // token was read before accept consumed it, so its text tells TRUE from FALSE.
            return new ConstantColumn(token.equalsIgnoreCase("TRUE"));
        }
        if (token.startsWith("'")) {
            position++;
            // Drops the opening-quote marker that tokenize added; doubled quotes were already
            // collapsed there.
            return new ConstantColumn(token.substring(1));
        }
        if (!token.isEmpty() && (Character.isDigit(token.charAt(0)) || token.charAt(0) == '.')) {
            position++;
            try {
                if (token.contains(".")) {
                    return new ConstantColumn(new BigDecimal(token));
                }
                long value = Long.parseLong(token);
                // A whole number fitting in int becomes an Integer, so 42 is Integer and
                // 3000000000 stays Long; LIMIT relies on this.
                return new ConstantColumn(value == (int) value ? (Object) (int) value : (Object) value);
            } catch (NumberFormatException e) {
                throw syntax("a bad number", token);
            }
        }
        String first = name();
        if (accept("(")) {
            List<RequestColumn> arguments = new ArrayList<RequestColumn>();
            if (!accept(")")) {
                do {
                    arguments.add(expression());
                } while (accept(","));
                expect(")");
            }
            // A name followed by '(' is a function call. Its name is upper-cased and its argument
            // list may be empty, as in NOW().
            return new ConstantColumn(first.toUpperCase(), arguments);
        }
        // Only one qualifier is read: t.col is column col of t.
        if (accept(".")) {
            return new ColumnReference(first, name());
        }
        return new ColumnReference(null, first);
    }

    // --- INSERT, UPSERT, UPDATE and DELETE ---

    /**
     * Reads INSERT INTO table (columns) VALUES (values)[, (values) ...], UPSERT INTO in the same
     * form, UPDATE table SET column = value, ... [WHERE condition] and DELETE FROM table [WHERE
     * condition]. A value is a literal, NULL, ? or arithmetic on them.
     */
    public static WriteRequest parseWrite(String sql, List<Object> parameters) throws ApiException {
        return new SqlParser(sql, parameters).write();
    }

    /**
     * Whether the statement is an INSERT, UPSERT, UPDATE or DELETE.
     */
    public static boolean isWrite(String sql) {
        // Only the first whitespace-separated word is checked, ignoring case; "  update t set a =
        // 1" counts.
        return sql.trim().split("\\s+", 2)[0].toUpperCase().matches("INSERT|UPSERT|UPDATE|DELETE");
    }

    /**
     * The table a statement names after INTO, UPDATE or FROM.
     */
    public static String tableOf(String sql) throws ApiException {
        SqlParser parser = new SqlParser(sql, null);
        String token;
        // Skips tokens up to and including the first INTO, UPDATE or FROM. If there is none, the
        // loop stops at the end and table() throws "expected a name".
        do {
            token = parser.peek().toUpperCase();
            parser.position++;
        } while (!token.isEmpty() && !token.matches("INTO|UPDATE|FROM"));
        return parser.table(false).getName();
    }

    private WriteRequest write() throws ApiException {
        String kind = peek().toUpperCase();
        // UPDATE and DELETE get their own request kinds; INSERT and UPSERT keep the verb as the
        // request's kind.
        WriteRequest request = kind.equals("UPDATE") ? new WriteRequest.Update(sql)
            : kind.equals("DELETE") ? new WriteRequest.Delete(sql) : new WriteRequest(kind, sql);
        position++;
        if (!kind.equals("UPDATE")) {
            // DELETE requires FROM; INSERT and UPSERT require INTO.
            expect(kind.equals("DELETE") ? "FROM" : "INTO");
        }
        request.setTable(table(false));
        if (kind.equals("UPDATE")) {
            expect("SET");
            List<Object> values = new ArrayList<Object>();
            do {
                String column = name();
                expect("=");
                // Each SET value is evaluated now, so it cannot refer to another column.
                Object value = value();
                ColumnExpression expression = value == null ? new NullColumn() : new ConstantColumn(value);
                // The column carries its value as its expression, so each SET pair stays
                // self-contained.
                request.getColumns().add(new ColumnReference(null, column) {
                    @Override
                    public Object getExpression() {
                        return expression;
                    }
                });
                values.add(value);
            } while (accept(","));
            // An UPDATE yields exactly one row, whose values follow the SET columns in order.
            request.getRows().add(values.toArray());
        } else if (!kind.equals("DELETE")) {
            expect("(");
            do {
                request.getColumns().add(new ColumnReference(null, name()));
            } while (accept(","));
            expect(")");
            expect("VALUES");
            do {
                expect("(");
                List<Object> values = new ArrayList<Object>();
                do {
                    values.add(value());
                } while (accept(","));
                expect(")");
                // Every VALUES row must match the column list: (a, b) VALUES (1) fails with "1
                // values for 2 columns".
                if (values.size() != request.getColumns().size()) {
                    throw syntax(values.size() + " values for " + request.getColumns().size() + " columns", "VALUES");
                }
                request.getRows().add(values.toArray());
            } while (accept(","));
        }
        // Only UPDATE and DELETE take WHERE. An INSERT followed by WHERE fails in end() as
        // unexpected text.
        if ((kind.equals("UPDATE") || kind.equals("DELETE")) && accept("WHERE")) {
            request.setWhere(condition());
        }
        end();
        return request;
    }

    /**
     * A value to write: literals, NULL and parameters, with arithmetic on them.
     */
    private Object value() throws ApiException {
        RequestColumn value = expression();
        List<ColumnReference> read = new ArrayList<ColumnReference>();
        value.collectColumns(read);
        // Any column reference in the expression rejects it, so SET a = b + 1 is a syntax error.
        if (!read.isEmpty()) {
            throw syntax("expected a value", value.getName());
        }
        value.getSqlType(null);
        // With no column references, evaluating without a row gives the final value, for example 2
        // * 3 gives 6.
        return value.evaluate(null);
    }
}
