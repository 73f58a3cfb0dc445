package LansaRen;

import java.util.Hashtable;

/**
 * The variables a request holds for the handlers it runs, by name.
 */
public class VariableScope {
    private final Hashtable<String, Object> variables = new Hashtable<String, Object>();

    public Object get(String name) {
        return variables.get(name);
    }

    public void remove(String name) {
        variables.remove(name);
    }
}
