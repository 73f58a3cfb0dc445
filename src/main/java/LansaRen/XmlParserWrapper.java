/*
 * Wraps an XmlParser and forwards each parse event to an optional XmlListener; with no listener
 * set, events are dropped. The constructor sets the parser up for namespace-aware, non-validating
 * parsing with whitespace dropped. setLevel and getAttribute rethrow the parser's checked
 * ProtocolException as an unchecked WrappedException.
 */
package LansaRen;

public class XmlParserWrapper implements XmlEventHandler {
    
    private XmlParser parser = null;
    private XmlListener listener = null;
    
    public XmlParserWrapper() {
        this(null);
    }
    public XmlParserWrapper(XmlListener listener){
        this(listener, null);
    }
    /**
     * The parser's data store is this wrapper unless another object is given. configuring is
     * raised while the settings are applied and is lowered afterwards even if a setting throws,
     * but the settings after the failing one are then skipped.
     */
    public XmlParserWrapper(XmlListener listener, Object arbitraryDataStore){
        this.listener = listener;
        try {
            parser = new XmlParser(this, (arbitraryDataStore==null) ?this :arbitraryDataStore);
            parser.configuring = true;
            parser.setValidating(false);
            parser.setInitialData(new byte[0]);
            parser.setPreserveWhitespace(false);
            parser.setNamespaceAware(true);
            parser.setStartOffset(0);
            parser.setDefaultText("");
            parser.setMode(0);
            parser.setLevel(0);
            parser.setMaxNesting(3);
            parser.setTimeout(60);
        }
        catch(ProtocolException e){
            // configuration errors are ignored
        }
        parser.configuring = false;
    }
    
    /**
     * Wrapping as unchecked lets callers change the level without declaring ProtocolException.
     */
    public void setLevel(int level) {
        try {
            parser.setLevel(level);
        }
        catch(ProtocolException px) {
            throw new WrappedException(px);
        }
    }
    public String getAttribute(String name) {
        String response = null;
        try {
            response = parser.getAttribute(name);
        }
        catch(ProtocolException px) {
            throw new WrappedException(px);
        }
        return(response);
    }


    /**
     * Each callback passes its arguments through unchanged, and only when a listener was supplied.
     */
    @Override
    public void onEntity(int level, String no) {
        if (this.listener!=null) {
            this.listener.onEntity(level, no);
        }
    }
    @Override
    public void onAttribute(String an, int level, String av) {
        if (this.listener!=null) {
            this.listener.onAttribute(an, level, av);
        }
    }
    @Override
    public void onData(byte[] data, boolean isText) {
        if (this.listener!=null) {
            this.listener.onData(data, isText);
        }
    }
    @Override
    public void onEndElement(int level, String elementName) {
        if (this.listener!=null) {
            this.listener.onEndElement(level, elementName);
        }
    }
    @Override
    public void onProcessingInstruction(int piTarget, String piData) {
        if (this.listener!=null) {
            this.listener.onProcessingInstruction(piTarget, piData);
        }
    }
    @Override
    public void onDocumentEnd() {
        if (this.listener!=null) {
            this.listener.onDocumentEnd();
        }
    }
    @Override
    public void onDeclaration(byte[] rawChars, String enc, String ver, String alt, boolean[] isSet) {
        if (this.listener!=null) {
            this.listener.onDeclaration(rawChars, enc, ver, alt, isSet);
        }
    }
    @Override
    public void onComment(String data){
    	if(this.listener!=null){
    		this.listener.onComment(data);
    	}
    }
}
