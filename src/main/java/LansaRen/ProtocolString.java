package LansaRen;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable byte string with a text view (UTF-8): the buffer that messages are written to, read
 * into and printed into. Several names stand for one operation, as the callers use them.
 */
class ProtocolString {
    private byte[] data = new byte[32];
    private int size;

    public int length() {
        return size;
    }

    public void clear() {
        size = 0;
    }

    public void write(byte[] bytes, int offset, int length) {
        if (size + length > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, size + length));
        }
        System.arraycopy(bytes, offset, data, size, length);
        size += length;
    }

    public void write(byte[] bytes, int length) {
        write(bytes, 0, length);
    }

    public void append(byte[] bytes, int length) {
        write(bytes, 0, length);
    }

    /** Appends the text's bytes; null appends nothing. */
    public void appendText(String text) {
        if (text != null) {
            byte[] bytes = TextEncoding.toBytes(text);
            write(bytes, 0, bytes.length);
        }
    }

    public void append(String text) {
        appendText(text);
    }

    /** Appends the number as decimal text. */
    public void append(long value) {
        appendText(Long.toString(value));
    }

    public void setText(String text) {
        clear();
        appendText(text);
    }

    public byte[] toBytes() {
        return Arrays.copyOf(data, size);
    }

    public byte[] getBytes() {
        return toBytes();
    }

    public String toText() {
        return new String(data, 0, size, StandardCharsets.UTF_8);
    }

    public String getText() {
        return toText();
    }

    public String asString() {
        return toText();
    }

    public String build() {
        return toText();
    }

    public boolean textEquals(String text) {
        return toText().equals(text);
    }
}
