package LansaRen;

/**
 * A script element that is written wrong (an unknown or missing attribute, a bad map string),
 * reported under the element's name with the line it stands on.
 */
public class XmlParseException extends ApiException {
    public XmlParseException(String name, String message, XmlElement element) {
        super(name, message + (element == null ? "" : " (" + element.location + ")"));
    }
}
