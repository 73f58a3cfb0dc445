package LansaRen;

/**
 * Formats the declaration of a namespace prefix, as an element's attribute.
 */
public class NamespaceFormatter {
    /**
     * The declaration of the namespace last set.
     */
    public String declaration;

    public void set(String prefix, String url) {
        declaration = "xmlns:" + prefix + "=\"" + XmlUtils.escapeXml(url) + "\"";
    }
}
