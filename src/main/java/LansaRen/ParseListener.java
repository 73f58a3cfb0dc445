package LansaRen;

/** What ForwardingHandler passes an XmlEventParser's events on to. */
public interface ParseListener extends ParseHandler {
}
