package LansaRen;

/**
 * A value and the column it belongs to.
 */
public interface ValueHolder {
    PropertyDefinition getDefinition();

    String getValue();
}
