package LansaRen;

/**
 * One entry of the data a request reads: a value by name.
 */
public interface DataEntry {
    String getValue(String name);
}
