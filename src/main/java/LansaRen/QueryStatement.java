package LansaRen;

/**
 * A parsed statement and the XML it was given in.
 */
public interface QueryStatement extends ObjectRequest {
    String getXml();
}
