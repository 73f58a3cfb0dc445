package LansaRen;

/**
 * The variables of the request a handler runs in.
 */
public class GlobalVariables {
    public static VariableScope getScope(RequestContext context) {
        return context.getScope();
    }

    public static Object get(RequestContext context, String name) {
        return context.getScope().get(name);
    }
}
