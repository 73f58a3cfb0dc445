package LansaRen;

import java.util.ArrayList;
import java.util.List;

/**
 * A text message: parts separated by spaces, where a part may hold a comma-separated list.
 */
abstract class BaseMessage {
    private final List<String> parts = new ArrayList<>();

    public void parse(String text) {
        parts.clear();
        for (String part : text.split(" ")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
    }

    /** The part at index, or an empty text when the message has fewer parts. */
    protected String getPart(int index) {
        return index < parts.size() ? parts.get(index) : "";
    }

    /** The part as a number, or -1 when it is not one. */
    protected static int parseCode(String part) {
        try {
            return Integer.parseInt(part);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    protected static String[] splitPart(String part) {
        return part.isEmpty() ? new String[0] : part.split(",");
    }
}
