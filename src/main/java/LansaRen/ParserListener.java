package LansaRen;

/**
 * Events an XmlParser gives a ParserEventForwarder.
 */
public interface ParserListener {
    void onError(int errorCode, String text);

    void onWarning(int warningCode, String text, String status);

    /** An element starts (inclusive true) or ends: depth, name, attribute count, namespace. */
    void onEvent(int event, String location, int column, String text, boolean inclusive);

    void onAttribute(String encoding, int preventNamespace, byte[] includeNamespace, String closingTag, String namePrefix, String localName, boolean[] version);

    /** Character data: the element it stands in, its depth and the text. */
    void onText(String tagName, int innerXml, String xmlText);
}
