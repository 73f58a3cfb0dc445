/*
 * Parses script text with SAX into a tree of XmlElements, giving each element of a registered
 * scheme the node that runs it. It then collects the columns declared by attr children of
 * top-level info elements. The Builder fills root, the namespaces map and the child links as parse
 * events arrive, so the constructor's later steps depend on parsing having set root. evaluate
 * delegates to the default node wrapped around the root.
 */
package LansaRen;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Stack;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A script parsed into XmlElements. Elements under the rsb:, api: and arc: schemes get the node
 * that runs them (map, match, import, default); the root runs its children in order, and an info
 * element's attr children declare the operation's columns.
 */
public class CommandScript extends Operation {
    static final NamespacePrefixes INFO = new NamespacePrefixes("info", "rsb:info", "api:info", "arc:info");
    static final NamespacePrefixes ATTR = new NamespacePrefixes("attr", "rsb:attr", "api:attr", "arc:attr");

    /**
     * The directory the script was read from, against which it resolves relative paths.
     */
    public final String baseDir;
    /**
     * The namespaces the script declares, by prefix.
     */
    final HashMap<String, String> namespaces = new HashMap<String, String>();
    private final PrefixCollection schemes = new PrefixCollection();
    private XmlElement root;

    public CommandScript(String name, String text, String baseDir) throws XmlParseException {
        super(name);
        this.baseDir = baseDir;
        // Schemes must be registered before parsing, because Builder checks isScheme on every
        // start tag.
        NamespacePrefixes.registerSchemes(schemes);
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(text)), new Builder());
        } catch (SAXParseException e) {
            throw new XmlParseException(name, "Line " + e.getLineNumber() + ": " + e.getMessage(), null);
        } catch (XmlParseException e) {
            throw e;
        } catch (Exception e) {
            throw new XmlParseException(name, ExceptionFormatter.format(e), null);
        }
        // The root always runs as a default node, replacing any node its scheme gave it, so
        // evaluate runs the root's children in order.
        root.node = new XmlDefaultNode(root);
        // Only direct children of the root are checked for info, and only direct children of info
        // for attr.
        for (XmlElement info : root.getChildren()) {
            if (isScheme(info) && INFO.matchesPrefix(info.getName())) {
                for (XmlElement attr : info.getChildren()) {
                    if (isScheme(attr) && ATTR.matchesPrefix(attr.getName())) {
                        addColumn(attr);
                    }
                }
            }
        }
    }

    /**
     * Runs the script's elements in order.
     */
    public void evaluate(EvalContext context) throws ApiException {
        root.node.evaluate(context);
    }

    private boolean isScheme(XmlElement element) {
        return schemes.matches(element.getQualifiedName());
    }

    private void addColumn(XmlElement attr) {
        HashMap<String, String> values = new HashMap<String, String>();
        for (XmlAttribute a : attr.attributes) {
            values.put(a.getName(), a.getValue());
        }
        // A missing alias becomes "" and a missing type "string", so <attr name="id"/> gives
        // ("id", "", "string").
        ColumnDefinition column = new ColumnDefinition(values.get("name"), XmlUtils.valueOrDefault(values.get("alias"), ""),
                XmlUtils.valueOrDefault(values.get("type"), "string"));
        // Every declared column, including "*", joins selectList, but "*" is kept out of columns.
        selectList.add(column);
        if (!"*".equals(column.name)) {
            columns.add(column);
        }
    }

    /**
     * The checks run in this order and the first match wins; a scheme element with any other name
     * gets a null node, so endElement passes it no children.
     */
    private XmlNode createNode(XmlElement e) throws XmlParseException {
        String local = e.getName();
        if (AttributeMapper.MAP_NAMES.matchesPrefix(local))
            return new AttributeMapper(e);
        if (MatchRule.MATCH.matchesPrefix(local))
            return new MatchRule(e);
        if (LibraryTagHandler.IMPORT_TAG.matchesPrefix(local))
            return new LibraryTagHandler(e);
        if (XmlDefaultNode.DEFAULT.matchesPrefix(local))
            return new XmlDefaultNode(e);
        return null;
    }

    /** Builds the element tree from the SAX events. */
    private class Builder extends DefaultHandler {
        private final Stack<XmlElement> open = new Stack<XmlElement>();
        private Locator locator;

        @Override
        public void setDocumentLocator(Locator locator) {
            this.locator = locator;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) {
            // The line is 0 when the parser supplies no locator.
            XmlElement e = new XmlElement(qName, CommandScript.this, locator == null ? 0 : locator.getLineNumber());
            for (int i = 0; i < atts.getLength(); i++) {
                // An xmlns: declaration goes to the script-wide namespaces map instead of the
                // element, so a later one for the same prefix overwrites an earlier one.
                if (atts.getQName(i).startsWith("xmlns:")) {
                    namespaces.put(atts.getQName(i).substring(6), atts.getValue(i));
                } else {
                    e.attributes.add(new XmlAttribute(atts.getQName(i), atts.getValue(i)));
                }
            }
            // The first element opened becomes the root; each later one is linked to the element
            // open above it.
            if (open.isEmpty()) {
                root = e;
            } else {
                open.peek().addChild(e);
            }
            open.push(e);
            // The node is created at the start tag so it already exists on the stack when its
            // children close.
            if (isScheme(e)) {
                e.node = createNode(e);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            // A closed element is also handed to its parent's node when that node is XmlEvaluable,
            // so the node only receives complete subtrees.
            XmlElement e = open.pop();
            if (!open.isEmpty() && open.peek().node instanceof XmlEvaluable) {
                ((XmlEvaluable) open.peek().node).addChild(e);
            }
        }
    }
}
