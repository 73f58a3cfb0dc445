/*
 * Holds a packet made of a version, a symmetric algorithm code, a string-to-key specifier and
 * session key bytes. Getters call ensureParsed() first, so the fields reflect the parsed body.
 * readBody() and writeBody() handle these fields in the same order. encrypt() derives key material
 * from a passphrase and passes the session key bytes through a cipher.
 */
package LansaRen;

public class SymmetricKeyEncryptedSessionKeyPacket extends BinaryMessage {
  private int version;
  private byte algorithm;
  private StringToKey s2k = new StringToKey();
  private ProtocolString encryptedSessionKey = new ProtocolString();

  /**
   * New packets get tag 3, version 4 and algorithm code 3 by default.
   */
  public SymmetricKeyEncryptedSessionKeyPacket() {
    setTag(3);
    version = 4;
    algorithm = 3;
  }

  public int getVersion() {
    ensureParsed();
    return version;
  }

  public byte getAlgorithm() {
    ensureParsed();
    return algorithm;
  }

  public void setAlgorithm(byte algorithm) {
    ensureParsed();
    // Only a real change marks the packet as changed.
    if (this.algorithm != algorithm) {
      this.algorithm = algorithm;
      markChanged();
    }
  }

  public StringToKey getS2k() {
    ensureParsed();

    return s2k;
  }

  public byte[] getEncryptedSessionKey() {
    ensureParsed();
    return encryptedSessionKey.toBytes();
  }

  public int getEncryptedSessionKeyLength() {
    ensureParsed();
    return encryptedSessionKey.length();
  }

  public void encrypt(String passphrase, PacketOutput keyMaterial) throws ProtocolException {
    try {
      // The algorithm sets the key size used both for derivation and for the zero-filled array of
      // key size divided by 8 bytes given to the cipher.
      getS2k().deriveKey(keyMaterial, passphrase, PgpUtils.getKeySize(algorithm));
      // With no session key bytes, only the derived key is produced; otherwise the processed bytes
      // are written to keyMaterial.
      if ((getEncryptedSessionKey() != null) &&
              (getEncryptedSessionKeyLength() > 0)) {
        BlockCipher cipher = PgpUtils.createCipher(algorithm, keyMaterial.getKeySource(),
                new byte[PgpUtils.getKeySize(this.algorithm) / 8],
                true, 4, 1);

        byte[] sessionKeyData = cipher.process(getEncryptedSessionKey(),
                0, getEncryptedSessionKeyLength(), true);
        keyMaterial.writeBytes(sessionKeyData);
      }
    } catch (Exception ex) {
      // Every failure here, including one from key derivation, is rethrown with error code 130.
      throw new ProtocolException(ex,
              130,
              PgpUtils.getErrorMessage(130));
    }
  }

  @Override
  protected void writeBody(ProtocolString output)
          throws ProtocolException {
    // The body layout is one version byte, one algorithm byte, the S2K block and then the session
    // key bytes.
    writeUnsigned(output, version, 1);
    writeUnsigned(output, algorithm & 0xFF, 1);

    writeObject(output, s2k);
    if (encryptedSessionKey.length() >= 0) {
      output.write(encryptedSessionKey.toBytes(), encryptedSessionKey.length());
    }
  }

  @Override
  protected void readBody()
          throws ProtocolException {
    version = readUnsigned(1);
    algorithm = (byte) readUnsigned(1);
    readObject(s2k);
    encryptedSessionKey.clear();
    readBytes(encryptedSessionKey, -1);

    // The version is checked only after the whole body is read, and any version other than 4 fails
    // with error 108.
    if (version != 4) {
      ProtocolString errText = new ProtocolString();
      errText.appendText("Do not support version ");
      errText.append(version);
      errText.append(" symmetric key encrypted session key packet.");
      throw new ProtocolException(108, errText.toText());
    }
  }

  @Override
  public String toString() {
    // The base toString fills the buffer first, and this method appends the fields to it.
    super.toString();
    this.buffer.append("\r\n\tVersion: ");
    this.buffer.append(getVersion());
    this.buffer.append("\r\n\tSymmetric Algorithm: ");
    this.buffer.append(PgpUtils.getAlgorithmName(getAlgorithm()));
    this.buffer.append("\r\n\tS2K: ");
    this.buffer.append(this.s2k.toString());
    this.buffer.append("\r\n\tEncrypted Session Key: ");
    PgpUtils.appendHex(getEncryptedSessionKey(),
            getEncryptedSessionKeyLength(), this.buffer);
    return this.buffer.toText();
  }
}
