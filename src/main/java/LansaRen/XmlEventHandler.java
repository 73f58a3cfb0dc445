/*
 * Callbacks a parser makes while it reads a document: attributes, entities, character data,
 * element ends, processing instructions, comments, the XML declaration and the document's end.
 */
package LansaRen;

/**
 * Events an XmlParser gives an XmlParserWrapper.
 */
public interface XmlEventHandler {
    void onEntity(int level, String no);

    void onAttribute(String an, int level, String av);

    void onData(byte[] data, boolean isText);

    void onEndElement(int level, String elementName);

    void onProcessingInstruction(int piTarget, String piData);

    void onDocumentEnd();

    void onDeclaration(byte[] rawChars, String enc, String ver, String alt, boolean[] isSet);

    void onComment(String data);
}
