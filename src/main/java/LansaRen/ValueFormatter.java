package LansaRen;

/**
 * Gives a ConnectionProperty's value as text, from the product's details.
 */
public enum ValueFormatter {
    INSTANCE;

    public String format(ConnectionProperty property) {
        return ProductInfo.get(property.name());
    }
}
