/*
 * Binary message type 20 carrying a 32-bit flags value, a name and a value. On the wire, a 4-byte
 * flags field and two 2-byte lengths (name, then value) are followed by the name bytes and then
 * the value bytes; decode reads them back in that order. Every getter calls ensureDecoded first,
 * so the fields are filled before they are returned.
 */
package LansaRen;

class FieldDescriptorMessage extends BinaryMessage {
  private ProtocolString name = new ProtocolString();
  private ProtocolString value = new ProtocolString();
  private int flags;

  public FieldDescriptorMessage() {
    setMessageType(20, false);
    flags = 0;
  }

  // Public

  public int getFlags() {
    ensureDecoded();
    return flags;
  }

  public String getName() {
    ensureDecoded();
    return name.asString();
  }

  public String getValue() {
    ensureDecoded();
    return value.asString();
  }

  // Protected

  @Override
  protected void encode(ProtocolString to) throws ProtocolException {
    // Both strings are encoded into temporary buffers first, so their byte lengths are known
    // before the header is written.
    ProtocolString nameStr = new ProtocolString();
    ProtocolString valueStr = new ProtocolString();
    writeString(nameStr,name.asString());
    writeString(valueStr,value.asString());
    writeInt(to,flags,4);
    writeInt(to,nameStr.length(),2);
    writeInt(to,valueStr.length(),2);
    to.append(nameStr.getBytes(),nameStr.length());
    to.append(valueStr.getBytes(),valueStr.length());
  }

  @Override
  protected void decode() throws ProtocolException {
    flags = readInt(4);
    int nameLen = readInt(2);
    int valueLen = readInt(2);
    name.clear();
    readString(name,nameLen);
    value.clear();
    readString(value,valueLen);
  }

  @Override
  public String toString() {
    // The return value of super.toString is discarded. The shared builder is then extended with
    // the decoded fields and built.
    super.toString();
    builder.append("\r\n\t\t\tFlags: ");
    builder.append(getFlags());
    builder.append("\r\n\t\t\tName: ");
    builder.append(getName());
    builder.append("\r\n\t\t\tValue: ");
    builder.append(getValue());
    return builder.build();
  }
}
