package LansaRen;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A record: a BaseMessage2 whose steps go by the record names (fields, load, modified), and which
 * can be saved to and read from a stream (a file) through a buffer that the subclass fills and
 * flushes.
 */
abstract class ProtocolMessage extends BaseMessage2 {
    protected final ProtocolString textBuffer = buffer;
    protected RandomAccessFile stream;
    protected byte[] streamBuffer = new byte[0];
    protected int bufferOffset;
    protected int bufferLength;

    protected abstract void writeFields(ProtocolString data);

    protected abstract void readFields();

    /** Fills streamBuffer from the stream: bufferLength bytes from bufferOffset, none at the end. */
    protected abstract void prepareBuffer();

    /** Writes bufferLength bytes of streamBuffer from bufferOffset to the stream. */
    protected abstract void flushBuffer();

    @Override
    protected void writeBody(ProtocolString output) {
        writeFields(output);
    }

    @Override
    protected void readBody() {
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

    protected int readNumber(int size) {
        return readUnsigned(size);
    }

    protected void writeNumber(ProtocolString output, int value, int size) {
        writeUnsigned(output, value, size);
    }

    protected void readText(ProtocolString to, int length) {
        readBytes(to, length);
    }

    protected void writeText(ProtocolString output, String text) {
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
            throw new ProtocolException(e, 0, "Cannot read the stream length: " + e.getMessage());
        }
    }

    /** Writes the record at the stream's position. */
    public void save() {
        streamBuffer = toBytes();
        bufferOffset = 0;
        bufferLength = streamBuffer.length;
        flushBuffer();
    }

    /** Reads the record at the stream's position, leaving the stream just past it. */
    public void read() {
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

    protected int fillBuffer(RandomAccessFile from, int maxLength) {
        if (streamBuffer.length < maxLength) {
            streamBuffer = new byte[maxLength];
        }
        try {
            return from.read(streamBuffer, 0, maxLength);
        } catch (IOException e) {
            throw new ProtocolException(e, 0, "Cannot read the record: " + e.getMessage());
        }
    }

    protected void writeBuffer(RandomAccessFile to, int length) {
        try {
            to.write(streamBuffer, bufferOffset, length);
        } catch (IOException e) {
            throw new ProtocolException(e, 0, "Cannot write the record: " + e.getMessage());
        }
    }
}
