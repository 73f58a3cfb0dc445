package LansaRen;

/** What XmlParserWrapper passes an XmlParser's events on to. */
public interface XmlListener extends XmlEventHandler {
}
