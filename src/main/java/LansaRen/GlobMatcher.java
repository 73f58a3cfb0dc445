package LansaRen;

import java.util.regex.Pattern;

/**
 * Matches a whole value against a glob pattern: '*' stands for any run of characters, '?' for
 * one, everything else for itself.
 */
public class GlobMatcher {
    public static boolean matches(String value, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (String part : pattern.split("(?=[*?])|(?<=[*?])")) {
            regex.append(part.equals("*") ? ".*" : part.equals("?") ? "." : Pattern.quote(part));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(value).matches();
    }
}
