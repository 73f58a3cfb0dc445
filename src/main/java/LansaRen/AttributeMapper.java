package LansaRen;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * AttributeMapper class will handle to copy the values between  a pair of
 * attributes. It is just copying not transforming operation.
 *
 * <pre>
 <map from="inAttributeName" to="outAttributeName" map="attr1 -> attr2" />
 <map from="someSpecialAttr" to="other:someSpecialAttr" map="string:* -> attr:*" />
 * </pre>
 */
public class AttributeMapper implements XmlNode {

    /// @var definition The XML node itself.
    private XmlElement definition;

    /// @var mappings
    /// Parsed mappings, rebuilt together with mapString.
    Hashtable mappings = null;

    /// @var mapString
    /// Reusable data buffer.  The expression is evaluated if it is null
    /// or if the expression is dynamic.
    String mapString = null;

    /// XML element names accepted for this component.
    static final NamespacePrefixes MAP_NAMES = new NamespacePrefixes("map",
                                              "rsb:map", "api:map", "arc:map");

    /// @var resolvedName
    /// This is the expanded name of this XML element type.
    private String resolvedName = null;

    /// @var fromExpr
    /// XmlExpression for looking up the name of the data block, which is
    /// used as the source of copy.  XmlParseException will be thrown if the
    /// String which this XmlExpression evaluates to is not a name of any data
    /// block.
    private XmlExpression fromExpr;

    /// @var toExpr
    /// XmlExpression for looking up the name of the data block, which is
    /// used as the destination of copy.
    private XmlExpression toExpr;

    /// @var mapExpr
    /// Expression for defining the mappings.
    /// Example: <code>"foo -> bar, foo2 -> bara, foo3 -> bar3"</code>
    /// The destinations are in the beginning, and the sources are in the end.
    private XmlExpression mapExpr;

    /**
     * Constructs a AttributeMapper object from the XML element given.
     *
     * @param definition The element from where to get the information for
     *   this construction.
     * @exception XmlParseException If there were errors in the XML
     *   declaration.
     */
    public AttributeMapper(XmlElement definition)
           throws XmlParseException {
        // The element's resolved name is needed before the attribute loop, because its errors
        // report getName().
        this.definition = definition;
        resolvedName = MAP_NAMES.resolveName(definition);

        for (Enumeration e = this.definition.attributes.elements(); e.hasMoreElements();) {
            XmlAttribute attr = (XmlAttribute)e.nextElement();
            String attrName = attr.getName();
            String attrVal = attr.getValue();
            // Any attribute beginning with "in" or "out" counts as from or to. A later duplicate
            // replaces the earlier expression.
            if (attrName.equals("from") || attrName.startsWith("in")) {
                fromExpr = new XmlExpression(attrVal, this.definition);
            } else if (attrName.equals("to") || attrName.startsWith("out")) {
                toExpr = new XmlExpression(attrVal, this.definition);
            } else if (attrName.equals("map")) {
                mapExpr = new XmlExpression(attrVal, this.definition);
            } else {
                throw new XmlParseException(getName(),
                                            "Unknown attribute \"" + attrName +
                                            "\".", this.definition);
            }
        }

        // All three expressions are required. An unknown attribute fails earlier in the loop.
        if (fromExpr == null || toExpr == null || mapExpr == null) {
            throw new XmlParseException(getName(),
                                        "The \"from\", \"to\" and \"map\" attributes must be specified.",
                                        this.definition);
        }
    }

    /**
     * Copies the values of an attribute "attrFrom" of block "from" to
     * numbered attributes "attrTo#n" of block "to".
     *
     * @param attrFrom The name of the attribute of block "from".
     * @param attrTo The name of the attribute of block "to".
     * @param from The DataItem instance giving the origin of the copy.
     * @param to The DataItem instance which acts as the destination of copy.
     * @exception RequestException If the copying fails.
     */
    private static void copyIndexedAttributes(String attrFrom, String attrTo,
                                              DataItem from,
                                              DataItem to) throws RequestException {

        // Values go to 1-based numbered names, e.g. values "a","b" become attrTo#1 = "a" and
        // attrTo#2 = "b". A null value list copies nothing.
        Vector values = from.getValues(attrFrom, true);
        if (values == null) {
            return;
        }
        for (int i = 0; i < values.size(); i++) {
            to.setValue(attrTo + "#" + (i + 1), (String)values.elementAt(i));
        }
    }

    /**
     * Runs the AttributeMapper.  Copies the values from "from" to "to"
     * according to map.
     *
     * @exception RequestException If the mapping fails.
     */
    @Override
    public void process(EvalContext ctx) throws RequestException {
        // leave runs in finally, so enter and leave stay paired even on failure. The failure is
        // reported to ctx before it is rethrown.
        ctx.setLine(definition.line);
        ctx.enter(this);
        try {
            applyMapping(this, ctx);
        } catch (RequestException e) {
            ctx.fail(this, e);
            throw e;
        } finally {
            ctx.leave(this);
        }

    }

    /**
     * Runs the AttributeMapper.  Copies the values from one attribute to
     * other of two blocks.
     *
     * @exception RequestException If the attribute copying fails.
     */
    public static void applyMapping(AttributeMapper self, EvalContext ctx) throws RequestException {

        // Get the source of the mapping.
        // If the name is not found, declare this as a runtime error.
        DataItem from = ctx.getInput(self.fromExpr.evaluate(ctx));
        // A missing source item is an error, while the destination item is used as returned.
        if (from == null) {
            throw new XmlParseException(self.getName(),
                                        "The input item " +
                                        self.fromExpr.evaluate(ctx) +
                                        " could not be found.", self.definition);
        }

        DataItem to = ctx.getOutput(self.toExpr.evaluate(ctx));

    ////////////////////////////////////////////////////////////////////////////
    //  Evaluate the map.  The map is kept precompiled in the "mappings"
    //  -field.
    ////////////////////////////////////////////////////////////////////////////

        if (self.mapString == null || self.mapExpr.isDynamic()) {
            self.mapString = self.mapExpr.evaluate(ctx);
            self.mappings = new Hashtable();

            String leftPart = null, name = "";

            final int LEFT_PART = 1;
            final int RIGHT_PART = 2;

            int where = LEFT_PART;

            for (int j = 0; j < self.mapString.length(); j++) {
                char ch = self.mapString.charAt(j);
                // Name characters are letters, digits and ": @ # _ *", plus '-' when not followed
                // by '>'. Everything else, including spaces, commas and "->", only ends a name. So
                // "foo -> bar, foo2 -> bara" gives {foo=bar, foo2=bara}.
                if (ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z' ||
                    ch >= '0' && ch <= '9' || ch == ':' || ch == '@' ||
                    ch == '#' || ch == '_' || ch == '*' ||
                    ch == '-' && j + 1 < self.mapString.length() &&
                    self.mapString.charAt(j + 1) != '>') {
                    name += ch;
                } else if (!name.equals("")) { // End of name or number.
                    if (where == LEFT_PART) {
                        leftPart = name;
                        name = "";
                        where = RIGHT_PART;
                    } else { // (where == RIGHT_PART)
                        where = LEFT_PART;
                        // Names pair up left then right. A repeated left name keeps only its last
                        // right name.
                        self.mappings.put(leftPart, name);
                        name = "";
                    }
                }
                // Otherwise do nothing.
            }
            // An odd number of names is rejected, whether the map ends with a name or with "->".
            if (!name.equals("")) {
                if (where != RIGHT_PART) {
                    // The map is parsed again on the next run, not taken from this failed one.
                    self.mapString = null;
                    throw new XmlParseException(self.getName(),
                                                "Invalid map string.",
                                                self.definition);
                }
                self.mappings.put(leftPart, name);
            }
            // If map ends with -> or identifier -> or number -> we
            // declare it as an error.
            else if (where == RIGHT_PART) {
                self.mapString = null;
                throw new XmlParseException(self.getName(),
                                            "Invalid map string.",
                                            self.definition);
            }
        }

    ////////////////////////////////////////////////////////////////////////////
    //  Iterate through the map.
    ////////////////////////////////////////////////////////////////////////////

        // This is a flag for disabling processing of more that
        // one mapping this is useful for 1..* attributes. It is set before the loop when an
        // aggregate mapping stands beside others, so nothing is copied before the error.
        boolean gotStar = self.mappings.size() > 1
                && self.mappings.values().stream().anyMatch(dest -> ((String) dest).indexOf('*') != -1);
        Enumeration i;
        for (i = self.mappings.keys(); i.hasMoreElements(); ) {
            // After an aggregate mapping, any further entry throws.
            if (gotStar) {
                throw new XmlParseException(self.getName(),
                                            "The map can have only one mapping if an aggregate map (foo:* -> bar:*) is used.",
                                            self.definition);
            }
            final String key = (String)i.nextElement();
            final String destKey = (String)self.mappings.get(key);

            int keyStarX = key.indexOf('*');
            int destKeyStarX = destKey.indexOf('*');
            // A "*" on the right side copies every matching source attribute.
            if (destKeyStarX != -1) {

                gotStar = true;
                // Each matching source attribute is copied to the left side's
                // "*" position.
                if (keyStarX != -1) {

                    // The left prefix before '*' is joined to the matched source name's tail from
                    // the right side's '*' position. For "string:* -> attr:*", source "attr:foo"
                    // is copied to "string:foo".
                    String destTemplate = key.substring(0, (keyStarX));
                    String srcTemplate;

                    Vector names = from.findNames(destKey);
                    for (int j = 0; j < names.size(); j++) {
                        String sourceName = (String)names.elementAt(j);
                        srcTemplate = sourceName.substring(destKeyStarX);
                        String destName = (destTemplate + srcTemplate);
                        copyIndexedAttributes(sourceName, destName, from, to);

                    }
                } else {
                    // A '*' on the right needs a '*' on the left.
                    throw new XmlParseException(self.getName(),
                                                "If the source maps to more than one attribute, the destination cannot be a single attribute.",
                                                self.definition);
                }
            }
            // The current case is just a simple mapping of one attribute.
            else {
                // The right name is read from the source and written under the left name.
                copyIndexedAttributes(destKey, key, from, to);
            }
        }
    }

    // The name of this XML element type.
    public String getName() {
        return resolvedName;
    }
}
