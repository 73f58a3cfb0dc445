/*
 * Collects incoming text in pending until the end-of-line marker appears, then takes each complete
 * line out. It echoes the line, with the marker, to the log when that is an Appendable, and
 * appends it to a deque trimmed to the newest limit lines. Text after the last marker waits for
 * the next receive.
 */
package LansaRen;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Receives the text of a line protocol: splits it at the end-of-line marker, writes each line to
 * the log (when the log is an Appendable) and keeps the last limit lines.
 */
class ProtocolHandler {
    private final Object log;
    private final String endOfLine;
    private int limit;
    private final StringBuilder pending = new StringBuilder();
    private final Deque<String> lines = new ArrayDeque<>();

    protected ProtocolHandler(Object log, Object endOfLine, int limit) {
        this.log = log;
        this.endOfLine = String.valueOf(endOfLine);
        this.limit = limit;
    }

    protected void applyLimit(int limit) {
        this.limit = limit;
        trim();
    }

    public void receive(String text) throws ProtocolException {
        pending.append(text);
        // Loops while a marker remains, so one call can finish several lines: with marker "\n",
        // receiving "a\nb\nc" yields "a" and "b" and leaves "c" pending.
        for (int end = pending.indexOf(endOfLine); end >= 0; end = pending.indexOf(endOfLine)) {
            String line = pending.substring(0, end);
            pending.delete(0, end + endOfLine.length());
            if (log instanceof Appendable) {
                try {
                    ((Appendable) log).append(line).append(endOfLine);
                } catch (IOException e) {
                    throw new ProtocolException(e, 0, "Cannot write the log: " + e.getMessage());
                }
            }
            lines.addLast(line);
            trim();
        }
    }

    public List<String> getLines() {
        return new ArrayList<>(lines);
    }

    private void trim() {
        // A zero or negative limit keeps no lines.
        while (lines.size() > Math.max(limit, 0)) {
            lines.removeFirst();
        }
    }
}
