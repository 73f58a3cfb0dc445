/*
 * Stores parser settings by name in its ComponentBase and resolves namespace prefixes. The
 * constructor defines DefaultNamespace as empty, so the empty prefix resolves to "" until
 * setDefaultNamespace replaces it. Each setter stores its value under its own name; of these
 * values, resolve reads only DefaultNamespace.
 */
package LansaRen;

import javax.xml.XMLConstants;

/**
 * The parser settings behind ForwardingHandler and its namespace prefix resolution.
 */
class XmlEventParser extends ComponentBase {
    /**
     * Error code carried by the ProtocolException that resolve throws for a prefix it cannot map.
     */
    static final int UNKNOWN_PREFIX = 201;

    XmlEventParser(ParseHandler handler, Object owner) {
        super(handler, owner);
        // Defined at construction so that resolving the empty prefix has a value before any setter
        // runs.
        define("DefaultNamespace", "");
    }

    /**
     * The namespace a prefix stands for: the empty prefix gives the default namespace, "xml" and
     * "xmlns" their fixed namespaces; any other prefix is unbound.
     */
    String resolve(String prefix) throws ProtocolException {
        if (prefix.isEmpty())
            return get("DefaultNamespace");
        if (prefix.equals(XMLConstants.XML_NS_PREFIX))
            return XMLConstants.XML_NS_URI;
        if (prefix.equals(XMLConstants.XMLNS_ATTRIBUTE))
            return XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
        // Every prefix other than the three fixed cases ends here, including one the document
        // itself declares, since resolve consults no declarations.
        throw new ProtocolException(UNKNOWN_PREFIX, "The prefix '" + prefix + "' is not bound to a namespace.");
    }

    void setValidating(boolean validating) throws ProtocolException { put("Validating", validating); }
    void setFlags(int flags) { put("Flags", flags); }
    void setEncoding(String encoding) { put("Encoding", encoding); }
    void setOffset(int offset) { put("Offset", offset); }
    void setMaxDepth(int maxDepth) { put("MaxDepth", maxDepth); }
    void setNamespaceAware(boolean namespaceAware) { put("NamespaceAware", namespaceAware); }
    void setVersion(int version) { put("Version", version); }
    void setStartLine(int startLine) { put("StartLine", startLine); }
    void setStartColumn(int startColumn) { put("StartColumn", startColumn); }
    void setBaseUri(String baseUri) { put("BaseUri", baseUri); }
    void setDefaultNamespace(String namespace) { put("DefaultNamespace", namespace); }
    void setOptions(int options) { put("Options", options); }
    void setBufferMode(int bufferMode) { put("BufferMode", bufferMode); }
    void setTimeout(int timeout) { put("Timeout", timeout); }
}
