package LansaRen;

import java.util.Vector;

/**
 * An attribute value: literal text with {name} references, which may nest, as in
 * {ATTR:{PARAM:x}}: the inner reference is evaluated first, and its value completes the name the
 * outer one reads. A name is read from the call's active session, then from the globals; a name
 * neither holds reads as "".
 */
public class XmlExpression {
    /** Literal text (String) and references (Vector of the parts that make up the name). */
    private final Vector<Object> parts = new Vector<Object>();
    private boolean dynamic;

    public XmlExpression(String text, XmlElement element) throws XmlParseException {
        parse(text, 0, parts, false, element);
    }

    private int parse(String text, int i, Vector<Object> into, boolean inReference, XmlElement element) throws XmlParseException {
        StringBuilder literal = new StringBuilder();
        while (i < text.length()) {
            char c = text.charAt(i++);
            if (c == '{') {
                dynamic = true;
                if (literal.length() > 0) {
                    into.add(literal.toString());
                    literal.setLength(0);
                }
                Vector<Object> reference = new Vector<Object>();
                i = parse(text, i, reference, true, element);
                into.add(reference);
            } else if (c == '}' && inReference) {
                into.add(literal.toString());
                return i;
            } else {
                literal.append(c);
            }
        }
        if (inReference) {
            throw new XmlParseException(element.getQualifiedName(), "Missing '}' in \"" + text + "\".", element);
        }
        if (literal.length() > 0) {
            into.add(literal.toString());
        }
        return i;
    }

    public String evaluate(EvalContext context) throws ApiException {
        return evaluate(parts, context);
    }

    private static String evaluate(Vector<Object> parts, EvalContext context) {
        StringBuilder value = new StringBuilder();
        for (Object part : parts) {
            value.append(part instanceof String ? (String) part : context.getValue(evaluate((Vector<Object>) part, context)));
        }
        return value.toString();
    }

    /**
     * Whether the value holds a reference, and so may differ from one evaluation to the next.
     */
    public boolean isDynamic() {
        return dynamic;
    }
}
