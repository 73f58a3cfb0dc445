package LansaRen;

/**
 * Checks on the script an element is read from.
 */
public class Validation {
    /**
     * An element that imports a library must stand in a script, whose directory relative library
     * paths are resolved against.
     */
    public static void validate(CommandScript script) throws XmlParseException {
        if (script == null) {
            throw new XmlParseException("rsb:import", "The element stands in no script.", null);
        }
    }
}
