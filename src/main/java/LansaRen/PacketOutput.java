package LansaRen;

/**
 * What a packet's encryption gives: the key derived from the passphrase (the key source the
 * cipher takes) and the bytes written with it.
 */
public class PacketOutput extends ProtocolString {
    private byte[] keySource;

    byte[] getKeySource() {
        return keySource;
    }

    void setKeySource(byte[] key) {
        keySource = key.clone();
    }

    void writeBytes(byte[] bytes) {
        write(bytes, bytes.length);
    }
}
