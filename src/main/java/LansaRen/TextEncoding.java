package LansaRen;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

/**
 * Text to bytes in a named charset.
 */
final class TextEncoding {
    private TextEncoding() {
    }

    /** Text to UTF-8 bytes. */
    static byte[] toBytes(String text) {
        return toBytes(text, "UTF-8");
    }

    static byte[] toBytes(String text, String charset) {
        try {
            return text.getBytes(Charset.forName(charset));
        } catch (IllegalCharsetNameException | UnsupportedCharsetException e) {
            throw new ProtocolException(e, 0, "Unsupported charset: " + charset);
        }
    }
}
