package LansaRen;

/**
 * Stand-in for the licence component, which this repository does not hold. It knows no key
 * scheme, so it finds no installed key and refuses every key it is asked to check.
 */
public class LicenseChecker {
    /**
     * The installed key for the product, or null: none is installed here.
     */
    public static String findKey(int product, Class<?> caller, int[] status) {
        return null;
    }

    /**
     * 0 for a valid key; every key is refused here with 1.
     */
    public static int checkKey(int product, Object owner, String key) {
        return 1;
    }
}
