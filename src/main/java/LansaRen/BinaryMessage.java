package LansaRen;

import java.util.Arrays;

/**
 * A binary message: a type, then a body that a subclass writes and reads field by field. A message
 * loaded from bytes keeps its body and decodes it on first use; while nothing changes, toBytes
 * gives that body back as it came.
 * Wire layout: the type (1 byte), the body length (getHeaderSize() - 1 bytes), the body; numbers
 * are big-endian.
 * Subclasses name the same steps in two forms (encode or writeBody, decode or readBody,
 * ensureDecoded or ensureParsed, builder or buffer, ...); each form reaches one implementation here.
 */
abstract class BinaryMessage {
    /** The text that toString builds; builder is the same buffer. */
    protected final ProtocolString buffer = new ProtocolString();
    protected final ProtocolString builder = buffer;
    private int type;
    private byte[] body;
    private boolean decoded = true;
    private int position;

    protected void setMessageType(int type, boolean changed) {
        this.type = type;
        if (changed) {
            markChanged();
        }
    }

    protected void setTag(int tag) {
        setMessageType(tag, true);
    }

    public int getHeaderSize() {
        return 5;
    }

    /** A field changed: the body is encoded anew. Setters decode a pending body before they store. */
    protected void markChanged() {
        ensureDecoded();
        body = null;
    }

    /** True while a loaded body waits to be decoded. */
    public boolean isDeferred() {
        return !decoded;
    }

    /** Decodes a pending body; the getters declare nothing, so an error is rethrown wrapped. */
    protected void ensureDecoded() {
        if (!decoded) {
            decoded = true;
            position = 0;
            try {
                decode();
            } catch (ProtocolException e) {
                throw new WrappedException(e);
            }
        }
    }

    protected void ensureParsed() {
        ensureDecoded();
    }

    // A subclass overrides one name of each pair of body steps.
    protected void encode(ProtocolString to) throws ProtocolException {
        writeBody(to);
    }

    protected void writeBody(ProtocolString output) throws ProtocolException {
        throw new ProtocolException("Message type " + type + " has no body layout.");
    }

    protected void decode() throws ProtocolException {
        readBody();
    }

    protected void readBody() throws ProtocolException {
        throw new ProtocolException("Message type " + type + " has no body layout.");
    }

    public byte[] toBytes() throws ProtocolException {
        ensureDecoded();
        if (body == null) {
            ProtocolString out = new ProtocolString();
            encode(out);
            body = out.toBytes();
        }
        ProtocolString record = new ProtocolString();
        writeUnsigned(record, type, 1);
        writeUnsigned(record, body.length, getHeaderSize() - 1);
        record.write(body, body.length);
        return record.toBytes();
    }

    /** Takes a message from its bytes; its fields are decoded when first read. */
    public void load(byte[] record) throws ProtocolException {
        int headerSize = getHeaderSize();
        long length = bodyLength(record);
        if (record.length - headerSize < length) {
            throw new ProtocolException("Truncated message: " + length + " body bytes expected.");
        }
        type = record[0] & 0xFF;
        body = Arrays.copyOfRange(record, headerSize, headerSize + (int) length);
        decoded = false;
    }

    /** The body length that a record's header gives. */
    protected long bodyLength(byte[] record) throws ProtocolException {
        if (record.length < getHeaderSize()) {
            throw new ProtocolException("Truncated message header.");
        }
        return number(record, 1, getHeaderSize() - 1);
    }

    private static long number(byte[] bytes, int offset, int size) {
        long value = 0;
        for (int i = 0; i < size; i++) {
            value = (value << 8) | (bytes[offset + i] & 0xFF);
        }
        return value;
    }

    private int take(int size) throws ProtocolException {
        int available = body.length - position;
        if (size > available) {
            throw new ProtocolException("Truncated message body: " + size + " bytes expected, " + available + " left.");
        }
        position += size;
        return position - size;
    }

    protected int readUnsigned(int size) throws ProtocolException {
        return (int) number(body, take(size), size);
    }

    protected int readInt(int size) throws ProtocolException {
        return readUnsigned(size);
    }

    protected long readLong() throws ProtocolException {
        return number(body, take(8), 8);
    }

    /** Reads length bytes into to; -1 reads every byte left. */
    protected void readBytes(ProtocolString to, int length) throws ProtocolException {
        int count = length < 0 ? body.length - position : length;
        to.write(body, take(count), count);
    }

    protected void readString(ProtocolString to, int length) throws ProtocolException {
        readBytes(to, length);
    }

    protected void readObject(StringToKey s2k) throws ProtocolException {
        s2k.read(this);
    }

    /** Writes value in size bytes; a value that does not fit is refused. */
    protected void writeUnsigned(ProtocolString output, long value, int size) throws ProtocolException {
        if (size < 8 && value >>> (8 * size) != 0) {
            throw new ProtocolException("The value " + value + " does not fit in " + size + " bytes.");
        }
        byte[] bytes = new byte[size];
        for (int i = size - 1; i >= 0; i--, value >>>= 8) {
            bytes[i] = (byte) value;
        }
        output.write(bytes, size);
    }

    /** Writes the int's 32 bits unsigned, so a value with the top bit set fits in 4 bytes. */
    protected void writeInt(ProtocolString output, int value, int size) throws ProtocolException {
        writeUnsigned(output, value & 0xFFFFFFFFL, size);
    }

    protected void writeLong(ProtocolString output, long value) throws ProtocolException {
        writeUnsigned(output, value, 8);
    }

    protected void writeString(ProtocolString output, String text) {
        output.appendText(text);
    }

    protected void writeObject(ProtocolString output, StringToKey s2k) throws ProtocolException {
        s2k.write(this, output);
    }

    @Override
    public String toString() {
        buffer.clear();
        buffer.append("Type: ");
        buffer.append(type);
        return buffer.toText();
    }
}
