package LansaRen;

/** What ParserEventForwarder passes an XmlParser's events on to. */
public interface EventSink extends ParserListener {
}
