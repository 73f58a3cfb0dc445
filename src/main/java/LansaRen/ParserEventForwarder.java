/*
 * Owns an XmlParser and forwards its error, warning, element, attribute and text callbacks to an
 * optional EventSink, dropping them when no sink is set. parse() runs the parser on a string and
 * rethrows its ProtocolException unchecked as a WrappedException.
 */
package LansaRen;

public class ParserEventForwarder
  implements ParserListener
{
  private XmlParser parser = null;

  private EventSink listener = null;

  public ParserEventForwarder()
  {
    this(null);
  }

  public ParserEventForwarder(EventSink listener)
  {
    this(listener, null);
  }

  public ParserEventForwarder(EventSink listener, Object owner)
  {
    this.listener = listener;

    try
    {
      // The owner passed to the parser defaults to this forwarder.
      this.parser = new XmlParser(this, (owner == null) ? this : owner);
      // Setup runs with initializing set, and the flag is cleared once configuration ends; the
      // parser is set to no validation, no flags and a maximum depth of 60.
      this.parser.initializing = true;
      this.parser.setValidate(false);
      this.parser.setFlags(0);

      this.parser.setMaxDepth(60);
    }
    catch (ProtocolException ex)
    {
    }

    this.parser.initializing = false;
  }

  public String parse(String xml)
  {
    try
    {
      return this.parser.parseString(xml);
    }
    catch (ProtocolException pex)
    {
      throw new WrappedException(pex);
    }
  }

  @Override
  public void onError(int errorCode, String text)
  {
    // Each callback checks the sink on every call, so a null sink simply swallows events.
    if (this.listener != null)
      this.listener.onError(errorCode, text);
  }

  @Override
  public void onWarning(int warningCode, String text, String location)
  {
    if (this.listener != null)
      this.listener.onWarning(warningCode, text, location);
  }

  @Override
  public void onEvent(int depth, String name, int attributeCount, String namespace, boolean start)
  {
    if (this.listener != null)
      this.listener.onEvent(depth, name, attributeCount, namespace, start);
  }

  @Override
  public void onAttribute(String encoding, int preventNamespace, byte[] includeNamespace, String closingTag, String namePrefix, String localName, boolean[] version)
  {
    if (this.listener != null)
      this.listener.onAttribute(encoding, preventNamespace, includeNamespace, closingTag, namePrefix, localName, version);
  }

  @Override
  public void onText(String tagName, int depth, String text)
  {
    if (this.listener != null)
      this.listener.onText(tagName, depth, text);
  }
}
