package LansaRen;

import java.sql.Driver;
import java.util.Set;

/**
 * What the product's JDBC drivers share.
 */
public abstract class BaseDriver implements Driver {
    /**
     * Records a setting's name among those the connection knows.
     */
    protected void addPropertyName(Set<String> names, String name) {
        names.add(name);
    }
}
