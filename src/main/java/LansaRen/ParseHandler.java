/*
 * Declares the callbacks an XmlEventParser calls while it reads, one method per kind of event;
 * ParseListener extends it unchanged so ForwardingHandler can pass the same events on.
 */
package LansaRen;

/**
 * Events of an XmlEventParser.
 */
public interface ParseHandler {
    void onStartEvent(String namespace, String name, String rawNamespace, int attrCount, String attrString);

    void onCode(int exitCode, String badData);

    void onNamedValue(String code, int exitCode, String badData);

    void onWarning(int warningCode, String warning);

    void onInfo(int infoCode, String message);

    void onBinary(int dataType, String namespace, int codePage, String data, String length, byte[] decodedData);

    void onTextPair(String string1, String string2, String namespace);

    void onTextEvent(int textCode, String textType, String text);

    void onIndexedEvent(int valueCode, String text, int index, String argument);

    /**
     * Takes the same arguments as onIndexedEvent, for the warning form of that event.
     */
    void onIndexedWarning(int valueCode, String text, int index, String argument);

    void onFlaggedEvent(int valueCode, String message, int messageLen, String attributeNamespace, boolean[] entityArg);

    void onDebug(int valueCode, String text);

    /**
     * Takes the same arguments as onDebug, for trace output.
     */
    void onTrace(int valueCode, String text);

    void onRawEvent(byte[] eventData, String eventType, String attributeNamespace, String attributeName, boolean[] flags);

    void onMessage(String eventType);

    void onFullEvent(String peer, String trans, String rclient, String circ, String attr);
}
