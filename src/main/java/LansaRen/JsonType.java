package LansaRen;

/**
 * How JsonBuilder writes a value: as text, as a number or as true/false.
 */
public enum JsonType {
    STRING, NUMBER, BOOLEAN
}
