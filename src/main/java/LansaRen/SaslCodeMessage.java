/*
 * Reads the first part as a SASL code and accepts only 0 through 4; anything else raises protocol
 * error 600.
 */
package LansaRen;

class SaslCodeMessage extends BaseMessage {
  public int readSaslCode() throws ProtocolException {
    int saslCode = parseCode(getPart(0));
    if (saslCode < 0 || saslCode > 4) {
      throw new ProtocolException(600,"Invalid SASL Code.");
    }
    return saslCode;
  }
}
