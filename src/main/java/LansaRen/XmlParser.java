/*
 * Parses an XML string with the JDK's SAX parser, configured from the NamespaceAware and Validate
 * settings at the time of the call. The inner Events handler tracks the open elements, gathers
 * text and enforces MaxDepth. It reports starts, ends, text, warnings and errors to the
 * ParserListener when there is one. parseString turns SAX failures into ParserException or
 * ProtocolException and returns the root element's qualified name.
 */
package LansaRen;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses XML with the JDK's SAX parser and fires its events to the ParserListener it was made
 * for; an XmlParserWrapper only uses its settings, which config(...) and getAttribute read and
 * write.
 */
class XmlParser extends ComponentBase {
    /**
     * Error codes: a malformed document, nesting deeper than MaxDepth, and a validity warning or
     * error passed to the listener.
     */
    static final int MALFORMED = 211;
    static final int TOO_DEEP = 212;
    static final int INVALID = 213;

    /**
     * Stays null when the parser is built from a plain XmlEventHandler; Events then fires no
     * listener calls, and a SAX error stops the parse.
     */
    private final ParserListener parserListener;

    XmlParser(ParserListener listener, Object owner) {
        this(listener, listener, owner);
    }

    XmlParser(XmlEventHandler handler, Object owner) {
        this(null, handler, owner);
    }

    /**
     * Defaults: no validation, namespace-aware, whitespace-only text dropped, and MaxDepth 0,
     * meaning no limit.
     */
    private XmlParser(ParserListener listener, Object events, Object owner) {
        super(events, owner);
        parserListener = listener;
        define("Validate", false);
        define("NamespaceAware", true);
        define("PreserveWhitespace", false);
        define("MaxDepth", 0);
        define("UseManagedSecurityAPI", false);
    }

    /**
     * Reads the named setting through config.
     */
    String getAttribute(String name) throws ProtocolException {
        return config(name);
    }

    /**
     * Parses the document, firing its events, and returns the name of its root element. A
     * malformed document, or one nested deeper than MaxDepth (0: no limit), raises a ParserException.
     */
    String parseString(String xml) throws ProtocolException {
        // A new factory is made on each call, so settings changed between calls take effect on the
        // next parse.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(getBoolean("NamespaceAware"));
        factory.setValidating(getBoolean("Validate"));
        // A new handler per parse starts with an empty element stack, an empty text buffer and no
        // root.
        Events events = new Events();
        try {
            SAXParser parser = factory.newSAXParser();
            parser.parse(new InputSource(new StringReader(xml)), events);
        } catch (SAXParseException e) {
            throw new ParserException(e, MALFORMED, "Line " + e.getLineNumber() + ", column "
                    + e.getColumnNumber() + ": " + e.getMessage());
        } catch (SAXException e) {
            // Unwraps the TOO_DEEP ProtocolException thrown from startElement, so the caller sees
            // that code rather than MALFORMED.
            throw e.getException() instanceof ProtocolException ? (ProtocolException) e.getException()
                    : new ParserException(e, MALFORMED, e.getMessage());
        } catch (ParserConfigurationException | IOException e) {
            throw new ParserException(e, MALFORMED, e.getMessage());
        }
        // The first element's qualified name, with its prefix as written.
        return events.root;
    }

    void setValidate(boolean validate) throws ProtocolException { put("Validate", validate); }
    /** The same setting as Validate. */
    void setValidating(boolean validating) throws ProtocolException { put("Validate", validating); }
    void setFlags(int flags) { put("Flags", flags); }
    void setMaxDepth(int maxDepth) { put("MaxDepth", maxDepth); }
    void setInitialData(byte[] data) { put("InitialData", data); }
    void setPreserveWhitespace(boolean preserve) { put("PreserveWhitespace", preserve); }
    void setNamespaceAware(boolean namespaceAware) { put("NamespaceAware", namespaceAware); }
    void setStartOffset(int offset) { put("StartOffset", offset); }
    void setDefaultText(String text) { put("DefaultText", text); }
    void setMode(int mode) { put("Mode", mode); }
    void setLevel(int level) throws ProtocolException { put("Level", level); }
    void setMaxNesting(int maxNesting) { put("MaxNesting", maxNesting); }
    void setTimeout(int timeout) { put("Timeout", timeout); }

    /** Turns the SAX callbacks into the listener's events. */
    private class Events extends DefaultHandler {
        private final StringBuilder text = new StringBuilder();
        private final ArrayDeque<String> open = new ArrayDeque<>();
        private String root;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
            flushText();
            // MaxDepth 2 gives: root checks size 0 and becomes level 1; its child checks 1 and
            // becomes level 2; a grandchild checks 2 >= 2 and is refused.
            int maxDepth = getInt("MaxDepth");
            if (maxDepth > 0 && open.size() >= maxDepth)
                throw new SAXException(new ProtocolException(TOO_DEEP, "The element '" + qName
                        + "' is nested deeper than " + maxDepth + " levels."));
            if (root == null)
                root = qName;
            // The element is pushed before the listener call, so the root is reported at level 1.
            open.push(qName);
            if (parserListener != null)
                parserListener.onEvent(open.size(), qName, atts.getLength(), uri, true);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            // Pending text is flushed while its element is still open, so it is reported with that
            // element's name and level.
            flushText();
            if (parserListener != null)
                parserListener.onEvent(open.size(), qName, 0, uri, false);
            // Popped after the end event, so the end is reported at the element's own level.
            open.pop();
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // SAX may deliver one run of text in several chunks, so the chunks are joined here
            // until the next element boundary.
            text.append(ch, start, length);
        }

        private void flushText() {
            String value = text.toString();
            text.setLength(0);
            // Empty text is never reported; text made only of whitespace is reported only when
            // PreserveWhitespace is true.
            if (value.isEmpty() || (value.isBlank() && !getBoolean("PreserveWhitespace")))
                return;
            if (parserListener != null)
                parserListener.onText(open.peek(), open.size(), value);
        }

        @Override
        public void warning(SAXParseException e) {
            // Warnings are reported with code INVALID; without a listener they are dropped.
            if (parserListener != null)
                parserListener.onWarning(INVALID, e.getMessage(), "line " + e.getLineNumber());
        }

        /** A recoverable error, such as a validity error, goes to the ParserListener; else it stops the parse. */
        @Override
        public void error(SAXParseException e) throws SAXParseException {
            // The rethrown exception reaches the SAXParseException catch in parseString and
            // becomes MALFORMED.
            if (parserListener == null)
                throw e;
            parserListener.onError(INVALID, e.getMessage());
        }
    }
}
