/*
 * Holds one match element: value and pattern expressions plus a comparison type of exact, glob or
 * regex. evaluate works out both expressions, runs the element's child nodes in order on a match,
 * and otherwise runs the default node that addChild detached from the children. Entry and exit are
 * recorded on the context, and an error is reported there before it is rethrown.
 */
package LansaRen;

import java.util.Enumeration;
import java.util.regex.Pattern;

public class MatchRule implements XmlEvaluable, XmlNode {
    /**
     * The element names accepted for this rule.
     */
    static final NamespacePrefixes MATCH = new NamespacePrefixes("match", "rsb:match", "api:match", "arc:match");

    /**
     * Compiled once and reused for a fixed pattern; rebuilt on every match when the pattern
     * expression is dynamic.
     */
    private Pattern compiledPattern;
    private XmlExpression valueExpr;
    private String name = null;
    private XmlElement element;
    /**
     * The detached default node, run only when the match fails.
     */
    private XmlNode fallback;
    //0 = exact  1 = glob  2 = regex
    private int matchMode = 0;
    private XmlExpression patternExpr;

    //<match value="{ATTR:{PARAM:xxx}}" pattern="{DOMAIN}" type="regex" [children]/>
    public MatchRule(XmlElement e) throws XmlParseException {
        element = e;
        name = MATCH.resolveName(e);
        fallback = null;
        String lmatchType = "exact";
        // Attribute names are matched ignoring case, and any attribute other than pattern, type or
        // value is rejected. The type defaults to exact.
        for (Enumeration ea = element.attributes.elements(); ea.hasMoreElements();) {
            XmlAttribute attr = (XmlAttribute) ea.nextElement();
            String attrName = attr.getName();
            String value = attr.getValue();
            if (attrName.equalsIgnoreCase("pattern")) {
                patternExpr = new XmlExpression(value, element);
            } else if (attrName.equalsIgnoreCase("type")) {
                lmatchType = value;
            } else if (attrName.equalsIgnoreCase("value")) {
                valueExpr = new XmlExpression(value, element);
            } else
                throw new XmlParseException(getName(), "Unknown attribute " + attrName + '.', element);
        }
        if (valueExpr == null || patternExpr == null)
            throw new XmlParseException(getName(), "The attribute 'value' & 'pattern' must be specified for a " + getName() + '.', element);

        // The type value itself is case-sensitive, so "Regex" is rejected.
        if (lmatchType.equals("exact"))
            matchMode = 0;
        else if (lmatchType.equals("glob"))
            matchMode = 1;
        else if (lmatchType.equals("regex"))
            matchMode = 2;
        else {
            throw new XmlParseException(getName(), "The attribute 'type' can only be 'exact', 'glob' or 'regex'.", element);
        }
    }

    @Override
    public void evaluate(EvalContext cx) throws ApiException {
        cx.setLocation(element.location);
        cx.enter(this);
        try {
            if (matches(this, cx)) {
                Enumeration e = element.getChildren().elements();
                while (e.hasMoreElements()) {
                    XmlNode n = ((XmlElement) e.nextElement()).node;
                    if (n != null) {
                        n.evaluate(cx);
                    }
                }
            } else if (fallback != null) {
                fallback.evaluate(cx);
            }
        } catch (ApiException ex) {
            cx.reportError(this, ex);
            throw ex;
        } finally {
            cx.leave(this);
        }
    }

    public static boolean matches(MatchRule rule, EvalContext cx) throws ApiException {
        boolean rv = false;
        final String value = rule.valueExpr.evaluate(cx);
        final String pattern = rule.patternExpr.evaluate(cx);
        switch (rule.matchMode) {
            case 0:
                // Exact mode is a case-sensitive full string comparison.
                if (pattern.equals(value))
                    rv = true;
                break;
            case 1:
                if (GlobMatcher.matches(value, pattern))
                    rv = true;
                break;
            case 2:
                if (rule.compiledPattern == null || rule.patternExpr.isDynamic()) {
                    rule.compiledPattern = Pattern.compile(pattern);
                }
                // find accepts a match anywhere in the value, so the pattern "abc" matches
                // "xabcx". An anchored pattern is needed to require a whole-value match.
                if (rule.compiledPattern.matcher(value).find()) {
                    rv = true;
                }
                break;
        }
        return rv;
    }

    @Override
    public void addChild(XmlElement e) {
        // Only default nodes are captured. If there are several, the last one added replaces the
        // earlier ones.
        if (e.node instanceof XmlDefaultNode) {
            element.detachChild(e);
            fallback = e.node;
        }
    }

    public String getName() {
        return name;
    }
}
