/*
 * Turns text into bytes, either always as UTF-8 or in a charset named at run time.
 */
package LansaRen;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;

/**
 * Text to bytes in a named charset; the wire's default is UTF-8.
 */
final class TextEncoding {
    private TextEncoding() {
    }

    static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] toBytes(String text, String charset) throws ProtocolException {
        try {
            return text.getBytes(Charset.forName(charset));
        } catch (IllegalCharsetNameException | UnsupportedCharsetException e) {
            // A malformed or unknown charset name surfaces as a ProtocolException with code 0 that
            // keeps the original exception as its cause.
            throw new ProtocolException(e, 0, "Unsupported charset: " + charset);
        }
    }
}
