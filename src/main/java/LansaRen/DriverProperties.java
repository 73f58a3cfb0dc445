package LansaRen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The driver's connection properties, read from driver-properties.tsv beside this class: name,
 * type, category, default, choices, description, required, visible and secret, one row each.
 */
public class DriverProperties {
    /**
     * The property groups by name; the first is the driver's own.
     */
    public static final String[] PREFIXES = {"sfmarketingcloud"};
    static final int VISIBLE = 7;
    static final int SECRET = 8;
    private static final List<String[]> ROWS = load();

    private static List<String[]> load() {
        List<String[]> rows = new ArrayList<String[]>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                DriverProperties.class.getResourceAsStream("driver-properties.tsv"), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (!line.startsWith("#") && !line.isEmpty()) {
                    rows.add(line.split("\t", -1));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("driver-properties.tsv cannot be read", e);
        }
        return rows;
    }

    /**
     * The rows of the named group; a name that is not a group has none.
     */
    public static PropertyGroup getPropertyGroup(String name) {
        return new PropertyGroup(PREFIXES[0].equalsIgnoreCase(name) ? ROWS : new ArrayList<String[]>());
    }

    public static boolean isSecret(String name) {
        for (String[] row : ROWS) {
            if (row[0].equalsIgnoreCase(name)) {
                return Boolean.parseBoolean(row[SECRET]);
            }
        }
        return false;
    }
}
