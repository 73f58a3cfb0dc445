package LansaRen;

/**
 * A named value a data connection adds to each request it sends that does not set the name itself.
 */
public class FilterConstant {
    private final String name;
    private final String value;

    public FilterConstant(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
