package LansaRen;

/**
 * Events an XmlParser gives a ParserEventForwarder.
 */
public interface ParserListener {
    void onError(int errorCode, String text);

    void onWarning(int warningCode, String text, String location);

    /** An element starts (start true) or ends: depth, name, attribute count, namespace. */
    void onEvent(int depth, String name, int attributeCount, String namespace, boolean start);

    void onAttribute(String encoding, int preventNamespace, byte[] includeNamespace, String closingTag, String namePrefix, String localName, boolean[] version);

    /** Character data: the element it stands in, its depth and the text. */
    void onText(String tagName, int depth, String text);
}
