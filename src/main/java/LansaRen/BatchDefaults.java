package LansaRen;

/**
 * Gives a request the connection settings its calls depend on, unless it sets them itself.
 */
public class BatchDefaults {
    public static void apply(RequestContext context, DataRecord request) {
        if (request.getValue("TimeZone") == null) {
            request.setValue("TimeZone", context.getProperties().get("TimeZone"));
        }
    }
}
