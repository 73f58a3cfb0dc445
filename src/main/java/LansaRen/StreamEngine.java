package LansaRen;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The block buffer behind StreamWrapper. Processed text is appended to Data; from Position on,
 * blocks of Size bytes move to the output as soon as Level percent of a block is pending, and
 * flush() moves the rest. Active is set while data is pending.
 */
class StreamEngine extends ComponentBase {
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    StreamEngine(StreamProcessor processor, Object owner) {
        super(processor, owner);
    }

    /** Appends the text and returns what this call moved to the output. */
    String process(String value) throws ProtocolException {
        byte[] data = getData("Data");
        byte[] added = value.getBytes(StandardCharsets.UTF_8);
        byte[] joined = Arrays.copyOf(data, data.length + added.length);
        System.arraycopy(added, 0, joined, data.length, added.length);
        put("Data", joined);
        int threshold = Math.max(1, getInt("Size") * getInt("Level") / 100);
        int start = getInt("Position");
        int position = start;
        while (joined.length - position >= threshold)
            position = emit(joined, position, Math.min(getInt("Size"), joined.length - position));
        return new String(joined, start, position - start, StandardCharsets.UTF_8);
    }

    void flush() throws ProtocolException {
        byte[] data = getData("Data");
        emit(data, getInt("Position"), data.length - getInt("Position"));
    }

    private int emit(byte[] data, int from, int length) {
        output.write(data, from, length);
        put("Position", from + length);
        put("Active", from + length < data.length);
        return from + length;
    }

    byte[] getBytes() {
        return output.toByteArray();
    }

    void setActive(boolean active) { put("Active", active); }
    void setMode(int mode) throws ProtocolException { put("Mode", mode); }
    void setLevel(int level) { put("Level", level); }
    void setPosition(int position) { put("Position", position); }
    void setData(byte[] data) { put("Data", data); }

    void setSize(int size) throws ProtocolException {
        if (size <= 0)
            throw new ProtocolException(BAD_VALUE, "The block size must be positive, not " + size + ".");
        put("Size", size);
    }
}
