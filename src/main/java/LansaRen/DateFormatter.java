package LansaRen;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * A date or date-time value read from text, shifted and written in another pattern.
 */
public class DateFormatter {
    private ZonedDateTime value;

    private DateFormatter(ZonedDateTime value) {
        this.value = value;
    }

    /**
     * Reads an ISO date ("2024-01-31"), date-time ("2024-01-31T10:00:00", or with a space) or
     * date-time with an offset. A value without an offset is taken in UTC when utc is set, and in
     * this machine's zone otherwise.
     */
    public static DateFormatter parse(String text, boolean utc, boolean lenient) throws ApiException {
        String s = text.trim().replace(' ', 'T');
        ZoneId zone = utc ? ZoneId.of("UTC") : ZoneId.systemDefault();
        try {
            if (s.length() == 10) {
                return new DateFormatter(LocalDate.parse(s).atStartOfDay(zone));
            }
            try {
                return new DateFormatter(OffsetDateTime.parse(s).toZonedDateTime());
            } catch (DateTimeParseException e) {
                return new DateFormatter(LocalDateTime.parse(s).atZone(zone));
            }
        } catch (DateTimeParseException e) {
            throw ErrorFactory.create("500", "'{0}' is not a valid date.", text);
        }
    }

    /**
     * Another formatter of the same value.
     */
    public DateFormatter copy() {
        return new DateFormatter(value);
    }

    /**
     * Moves the value forward by that many seconds.
     */
    public void increment(int seconds) {
        value = value.plusSeconds(seconds);
    }

    /**
     * zzz writes the offset as the API reads it (+00:00), not the zone's name.
     */
    public String format(String pattern) {
        return value.format(DateTimeFormatter.ofPattern(pattern.replace("zzz", "xxx")));
    }

    // --- Script engine ---

    /**
     * Reads a value as parse(text, false, true) does: without an offset, in this machine's zone.
     */
    public static DateFormatter parse(String text) throws ApiException {
        return parse(text, false, true);
    }
}
