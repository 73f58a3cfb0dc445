package LansaRen;

import java.util.Vector;

/**
 * The prefixes ("rsb:", ...) whose elements a script runs; elements under any other prefix are
 * plain content.
 */
public class PrefixCollection {
    private final Vector<String> prefixes = new Vector<String>();

    public void add(String prefix) {
        prefixes.add(prefix);
    }

    public boolean matches(String qualifiedName) {
        for (String prefix : prefixes) {
            if (qualifiedName.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
