/*
 * Builds converters from column text to java.sql date, time and timestamp values, chosen by the
 * column's SQL type. All three parse through one shared routine that accepts a bare date, a local
 * date-time or a date-time with offset.
 */
package LansaRen;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;

/**
 * The handlers of date (91), time (92) and timestamp (93) columns. A value with an offset is taken
 * to UTC; one without is read as given.
 */
public class SpecialFieldHandlers {
    public static FieldHandler create(CursorFactory config, PropertyDefinition field) {
        switch (field.getType()) {
            case Types.DATE: return text -> Date.valueOf(dateTime(text).toLocalDate());
            case Types.TIME: return text -> Time.valueOf(dateTime(text).toLocalTime());
            // Every type other than DATE and TIME, not only TIMESTAMP, ends up here.
            default: return text -> Timestamp.valueOf(dateTime(text));
        }
    }

    static LocalDateTime dateTime(String text) {
        // A space between date and time is accepted by turning it into the ISO 'T' separator.
        String value = text.trim().replace(' ', 'T');
        // Exactly ten characters means a bare yyyy-MM-dd, which is read as midnight of that day.
        if (value.length() == 10) {
            return LocalDate.parse(value).atStartOfDay();
        }
        try {
            return LocalDateTime.parse(value);
        } catch (DateTimeParseException e) {
            // Only text that fails the local parse is retried with an offset; a time of 10:00 at
            // +02:00 becomes 08:00 UTC.
            return OffsetDateTime.parse(value).atZoneSameInstant(ZoneOffset.UTC).toLocalDateTime();
        }
    }
}
