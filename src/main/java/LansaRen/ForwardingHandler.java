/*
 * Relays every parse callback to an optional listener and drops the callback when no listener is
 * set. The constructor creates an XmlEventParser that reports to this handler, with the owner
 * defaulting to the handler itself, and applies a fixed set of settings while the parser's
 * configuring flag is raised. A ProtocolException from any setter is swallowed, which leaves the
 * remaining settings unapplied. lookup resolves a prefix through the same parser and turns
 * ProtocolException into an unchecked WrappedException. Each event method passes its arguments on
 * unchanged, so the listener sees exactly what the parser reported.
 */
package LansaRen;

/**
 * Handler that forwards every event of its parser to an optional listener.
 */
public class ForwardingHandler implements ParseHandler {

    /// @var sax
    /// Parser which reports its events to this handler.
    private XmlEventParser sax = null;

    /// @var acceptor
    /// The object to be informed of parsing events.
    private ParseListener acceptor = null;

    /**
     * Default constructor.
     */
    public ForwardingHandler() {
        // With no listener every event is dropped; the parser is still created and configured.
        this(null);
    }

    /**
     * Constructor.
     */
    public ForwardingHandler(ParseListener listener) {
        // A null owner makes the parser use this handler as its owner.
        this(listener, null);
    }

    /**
     * Constructor.
     */
    public ForwardingHandler(ParseListener listener,
                             Object owner) {
        acceptor = listener;
        try {
            // The parser reports its events to this handler, which then forwards them to the
            // listener.
            sax = new XmlEventParser(this, owner == null ? this : owner);
            // The configuring flag stays raised for all the setters below and is lowered after the
            // try block.
            sax.configuring = true;
            sax.setValidating(false);
            sax.setFlags(0);
            sax.setEncoding("");
            sax.setOffset(0);
            sax.setMaxDepth(0);
            sax.setNamespaceAware(true);
            sax.setVersion(2);
            sax.setStartLine(0);
            sax.setStartColumn(0);
            sax.setBaseUri("");
            sax.setDefaultNamespace("");
            sax.setOptions(0);
            sax.setBufferMode(3);
            sax.setTimeout(60);
        } catch (ProtocolException e) {}

        // Lowered outside the try, so the flag is cleared whether or not a setter threw.
        sax.configuring = false;
    }

    /**
     * Resolves the given prefix through the parser.  Parser errors are
     * rethrown as WrappedException.
     *
     * @param prefix The prefix to resolve.
     */
    public String lookup(String prefix) {
        try {
            // Resolution goes through the parser created by the constructor, so it uses that
            // parser's settings.
            return sax.resolve(prefix);
        } catch (ProtocolException e) {
            // Wrapping lets callers use lookup without handling a checked exception.
            throw new WrappedException(e);
        }
    }

    @Override
    public void onStartEvent(String namespace, String name, String rawNamespace,
                             int attrCount, String attrString) {
        // Each event method follows this pattern: the call is forwarded with its arguments
        // unchanged when a listener is set, and ignored otherwise.
        if (acceptor != null) {
            acceptor.onStartEvent(namespace, name, rawNamespace, attrCount,
                                       attrString);
        }
    }

    @Override
    public void onCode(int exitCode, String badData) {
        if (acceptor != null) {
            acceptor.onCode(exitCode, badData);
        }
    }

    @Override
    public void onNamedValue(String code, int exitCode, String badData) {

        if (acceptor != null) {
            acceptor.onNamedValue(code, exitCode, badData);
        }
    }

    @Override
    public void onWarning(int warningCode, String warning) {

        if (acceptor != null) {
            acceptor.onWarning(warningCode, warning);
        }

    }

    @Override
    public void onInfo(int infoCode, String message) {

        if (acceptor != null) {
            acceptor.onInfo(infoCode, message);
        }
    }

    @Override
    public void onBinary(int dataType, String namespace,
                         int codePage,
                         String data,
                         String length, byte[] decodedData) {
        if (acceptor != null) {
            acceptor.onBinary(dataType, namespace, codePage,
                                      data, length, decodedData);
        }
    }

    @Override
    public void onTextPair(final String string1, final String string2, final String namespace) {

        if (acceptor != null) {
            acceptor.onTextPair(string1, string2, namespace);
        }
    }

    @Override
    public void onTextEvent(int textCode, final String textType,
                            final String text) {
        if (acceptor != null) {
            acceptor.onTextEvent(textCode, textType, text);
        }

    }

    @Override
    public void onIndexedEvent(int valueCode, final String text,
                               int index, final String argument) {
        if (acceptor != null) {
            acceptor.onIndexedEvent(valueCode, text, index, argument);
        }

    }

    @Override
    public void onIndexedWarning(int valueCode, final String text,
                                 int index, final String argument) {
        if (acceptor != null) {
            acceptor.onIndexedWarning(valueCode, text, index, argument);
        }

    }

    @Override
    public void onFlaggedEvent(int valueCode, final String message,
                               int messageLen, final String attributeNamespace,
                               final boolean[] entityArg) {
        if (acceptor != null) {
            acceptor.onFlaggedEvent(valueCode, message, messageLen,
                                      attributeNamespace, entityArg);
        }
    }

    @Override
    public void onDebug(int valueCode, final String text) {
        if (acceptor != null) {
            acceptor.onDebug(valueCode, text);
        }
    }

    @Override
    public void onTrace(int valueCode, final String text) {
        if (acceptor != null) {
            acceptor.onTrace(valueCode, text);
        }
    }

    @Override
    public void onRawEvent(byte[] eventData,
                           final String eventType,
                           final String attributeNamespace,
                           final String attributeName, final boolean[] flags) {
        if (acceptor != null) {
            acceptor.onRawEvent(eventData, eventType,
                                      attributeNamespace, attributeName, flags);
        }
    }

    @Override
    public void onMessage(final String eventType) {
        if (acceptor != null) {
            acceptor.onMessage(eventType);
        }
    }

    @Override
    public void onFullEvent(final String peer, final String trans,
                            final String rclient, final String circ,
                            final String attr) {
        if (acceptor != null) {
            acceptor.onFullEvent(peer, trans, rclient, circ, attr);
        }
    }

}
