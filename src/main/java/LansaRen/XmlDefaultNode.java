package LansaRen;

import java.util.Enumeration;

/**
 * Runs the nodes of an element's children in order: the script's root, and the default element
 * that a match runs when its value does not match.
 */
public class XmlDefaultNode implements XmlNode {
    static final NamespacePrefixes DEFAULT = new NamespacePrefixes("default", "rsb:default", "api:default", "arc:default");

    private final XmlElement element;

    public XmlDefaultNode(XmlElement element) {
        this.element = element;
    }

    @Override
    public void evaluate(EvalContext context) throws ApiException {
        for (Enumeration e = element.getChildren().elements(); e.hasMoreElements();) {
            XmlNode node = ((XmlElement) e.nextElement()).node;
            if (node != null) {
                node.evaluate(context);
            }
        }
    }
}
