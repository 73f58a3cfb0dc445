package LansaRen;

/**
 * The language the driver's messages are given in.
 */
public class Localizer {
    private static String language = "en";

    public static void setLanguage(String name) {
        language = name;
    }
}
