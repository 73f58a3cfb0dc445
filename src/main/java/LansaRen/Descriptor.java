package LansaRen;

/**
 * The name a value is looked up under in a record.
 */
public class Descriptor {
    private final String name;

    public Descriptor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
