package LansaRen;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HexFormat;
import java.util.Locale;

/**
 * Helpers of the protocol records: the clock, literal data formats and the text dumps.
 */
final class ProtocolUtils {
    private ProtocolUtils() {
    }

    /** The current time in milliseconds since 1970. */
    static long now() {
        return System.currentTimeMillis();
    }

    static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** The name of a literal data format: 'b' binary, 't' text, 'u' UTF-8 text. */
    static String formatName(int format) {
        switch (format) {
            case 'b':
                return "Binary";
            case 't':
                return "Text";
            case 'u':
                return "UTF-8";
            default:
                return "Unknown (" + format + ")";
        }
    }

    static void appendDate(long time, String pattern, ProtocolString out) {
        out.appendText(new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(time)));
    }

    /** Appends the bytes as they are: text data prints as its text. */
    static void appendBinary(ProtocolString out, byte[] data, int offset, int length) {
        out.write(data, offset, length);
    }

    static void appendHex(byte[] data, int length, ProtocolString out) {
        out.appendText(HexFormat.of().withUpperCase().formatHex(data, 0, length));
    }
}
