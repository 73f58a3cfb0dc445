package LansaRen;

import java.nio.charset.StandardCharsets;

/**
 * The text encoding used on the wire: UTF-8.
 */
final class TextEncoding {
    private TextEncoding() {
    }

    static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
