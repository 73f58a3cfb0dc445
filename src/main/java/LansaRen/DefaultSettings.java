package LansaRen;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings a client uses where its settings file sets none, read from default-settings.properties
 * beside this class.
 */
public class DefaultSettings {
    private static final Properties DEFAULTS = new Properties();

    static {
        try (InputStream in = DefaultSettings.class.getResourceAsStream("default-settings.properties")) {
            DEFAULTS.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("default-settings.properties cannot be read", e);
        }
    }

    public static String get(String key) {
        return DEFAULTS.getProperty(key);
    }
}
