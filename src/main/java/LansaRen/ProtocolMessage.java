package LansaRen;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A record: a BinaryMessage whose steps go by the record names (fields, load, modified), and which
 * can be saved to and read from a stream (a file) through a buffer that the subclass fills and
 * flushes.
 */
abstract class ProtocolMessage extends BinaryMessage {
    protected final ProtocolString textBuffer = buffer;
    protected RandomAccessFile stream;
    protected byte[] streamBuffer = new byte[0];
    protected int bufferOffset;
    protected int bufferLength;

    protected abstract void writeFields(ProtocolString data) throws ProtocolException;

    protected abstract void readFields() throws ProtocolException;

    /** Fills streamBuffer from the stream: bufferLength bytes from bufferOffset, none at the end. */
    protected abstract void prepareBuffer() throws ProtocolException;

    /** Writes bufferLength bytes of streamBuffer from bufferOffset to the stream. */
    protected abstract void flushBuffer() throws ProtocolException;

    @Override
    protected void writeBody(ProtocolString output) throws ProtocolException {
        writeFields(output);
    }

    @Override
    protected void readBody() throws ProtocolException {
        readFields();
    }

    protected void setRecordType(int type) {
        setMessageType(type, true);
    }

    protected void ensureLoaded() {
        ensureDecoded();
    }

    protected void markModified() {
        markChanged();
    }

    protected int readNumber(int size) throws ProtocolException {
        return readUnsigned(size);
    }

    protected void writeNumber(ProtocolString output, int value, int size) throws ProtocolException {
        writeUnsigned(output, value, size);
    }

    protected void readText(ProtocolString to, int length) throws ProtocolException {
        readBytes(to, length);
    }

    protected void writeText(ProtocolString output, String text) throws ProtocolException {
        writeString(output, text);
    }

    public void setStream(RandomAccessFile stream) {
        this.stream = stream;
    }

    public boolean isStreamed() {
        return stream != null;
    }

    public long getStreamLength() {
        try {
            return stream.length();
        } catch (IOException e) {
            throw new WrappedException(
                    new ProtocolException(e, 0, "Cannot read the stream length: " + e.getMessage()));
        }
    }

    /** Writes the record at the stream's position. */
    public void save() throws ProtocolException {
        streamBuffer = toBytes();
        bufferOffset = 0;
        bufferLength = streamBuffer.length;
        flushBuffer();
    }

    /** Reads the record at the stream's position, leaving the stream just past it. */
    public void read() throws ProtocolException {
        ProtocolString record = new ProtocolString();
        long needed = getHeaderSize();
        while (record.length() < needed) {
            prepareBuffer();
            if (bufferLength <= 0) {
                throw new ProtocolException("Truncated record: the stream ended.");
            }
            record.write(streamBuffer, bufferOffset, bufferLength);
            if (record.length() >= getHeaderSize()) {
                needed = getHeaderSize() + bodyLength(record.toBytes());
            }
        }
        try {
            stream.seek(stream.getFilePointer() - (record.length() - needed));
        } catch (IOException e) {
            throw new ProtocolException(e, 0, "Cannot read the record: " + e.getMessage());
        }
        load(record.toBytes());
    }

    protected int fillBuffer(RandomAccessFile from, int maxLength) throws ProtocolException {
        if (streamBuffer.length < maxLength) {
            streamBuffer = new byte[maxLength];
        }
        try {
            return from.read(streamBuffer, 0, maxLength);
        } catch (IOException e) {
            throw new ProtocolException(e, 0, "Cannot read the record: " + e.getMessage());
        }
    }

    protected void writeBuffer(RandomAccessFile to, int length) throws ProtocolException {
        try {
            to.write(streamBuffer, bufferOffset, length);
        } catch (IOException e) {
            throw new ProtocolException(e, 0, "Cannot write the record: " + e.getMessage());
        }
    }
}
