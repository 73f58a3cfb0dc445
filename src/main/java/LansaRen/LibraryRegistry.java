package LansaRen;

import java.util.Vector;

/**
 * The libraries a script call has imported: each library's path, with the namespace and prefix it
 * was imported under (null when not given).
 */
public class LibraryRegistry {
    private final Vector<String[]> libraries = new Vector<String[]>();

    public void registerLibrary(String path, String ns, String prefix) {
        libraries.add(new String[] {path, ns, prefix});
    }

    /**
     * The path, namespace and prefix of the last library imported under that prefix, or null.
     */
    public String[] find(String prefix) {
        for (int i = libraries.size() - 1; i >= 0; i--) {
            if (java.util.Objects.equals(libraries.get(i)[2], prefix)) {
                return libraries.get(i);
            }
        }
        return null;
    }
}
