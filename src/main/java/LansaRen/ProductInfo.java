package LansaRen;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The product's details, read from product.properties beside this class; "" for a detail it does
 * not give.
 */
public class ProductInfo {
    private static final ProductInfo INSTANCE = new ProductInfo();
    private final Properties details = new Properties();

    private ProductInfo() {
        try (InputStream in = ProductInfo.class.getResourceAsStream("product.properties")) {
            details.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("product.properties cannot be read", e);
        }
    }

    public static ProductInfo getInstance() {
        return INSTANCE;
    }

    public static String get(String name) {
        return INSTANCE.details.getProperty(name, "");
    }

    /**
     * Whether the setting holds a secret (a password, a client secret or a token).
     */
    public boolean isSecret(String name) {
        return DriverProperties.isSecret(name);
    }
}
