package LansaRen;

/**
 * A name and value a REST call sends in its path or query string.
 */
public class QueryParameter {
    public final String name;
    public final String value;

    public QueryParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
