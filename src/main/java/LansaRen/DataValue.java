package LansaRen;

/** A value written to a DataField. */
public record DataValue(Object value) {
}
