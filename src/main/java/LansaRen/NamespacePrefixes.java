/*
 * Maps the three known name schemes, rsb, api and arc, onto configured prefix names, and matches
 * incoming prefixes against a default name plus aliases. The static helpers read the scheme from a
 * "scheme:name" string, test for one of the three known schemes, and qualify a short name with the
 * scheme of a full one. rsb is the scheme used when none is given.
 */
package LansaRen;

public class NamespacePrefixes {
    
    private String defaultName = null;
    private String rsbName = null;
    private String apiName = null;
    private String arcName = null;
    private String[] aliases = null;
    
    public NamespacePrefixes(String defaultName, String rsbName, String apiName, String arcName, String ... aliases){
        this.defaultName = defaultName;
        this.rsbName = rsbName;
        this.apiName = apiName;
        this.arcName = arcName;
        this.aliases = aliases;
    }
    
    /**
     * The scheme comes from the element and falls back to rsb; an element with scheme "xs", for
     * example, yields "xs:" followed by defaultName.
     */
    public String resolveName(XmlElement element){
        String name = null;
        String scheme = "rsb";
        if(element != null && !StringUtils.isNullOrEmpty(element.getScheme())){
            scheme = element.getScheme();
        }
        
        if("rsb".equals(scheme)){
            name = rsbName;
        }
        else if("api".equals(scheme)){
            name = apiName;
        }
        else if("arc".equals(scheme)){
            name = arcName;
        }
        else {
            // If for some reason the above keywords don't appear,
            // we can treat them as literal prefixes.
            name = scheme+":"+defaultName;
        }
        
        // Reached only for rsb, api or arc, because the other branch always builds a non-empty
        // name; scheme api with apiName null gives "api:" plus the element's name, or plus
        // defaultName when the element is null.
        if(StringUtils.isNullOrEmpty(name)){
            name = scheme+":"+((element==null) ?defaultName :element.getName());
        }
        
    	return name;
    }
    
    /**
     * Unlike resolveName, a known scheme whose configured name is null returns null here instead
     * of a built name.
     */
    public String resolveNameFor(String name) {
        String scheme = getScheme(name);
        String response = null;
        
        if("rsb".equals(scheme)){
            response = this.rsbName;
        }
        else if("api".equals(scheme)){
            response = this.apiName;
        }
        else if("arc".equals(scheme)){
            response = this.arcName;
        }
        else {
            // If for some reason the above keywords don't appear,
            // we can treat them as literal prefixes.
            response = scheme+":"+defaultName;
        }

        return response;
    }
    
    /**
     * Compares against defaultName first, then against each alias in order, using
     * StringUtils.textEquals; a null prefix never matches.
     */
    public boolean matchesPrefix(String prefix) {
        
        boolean matches = false;
        
        if (prefix==null) return(false);
        
        if (StringUtils.textEquals(prefix, this.defaultName)) {
            matches = true;
        } else if (this.aliases != null) {
            for (int i = 0; i < this.aliases.length; i++) {
                if (StringUtils.textEquals(prefix, this.aliases[i])) {
                    matches = true;
                    break;
                }
            }
        }
        return(matches);
    }
    
    /**
     * A colon at index 0 is ignored, so ":x", "name" and null all give rsb, while "api:x" gives
     * api.
     */
    public static String getScheme(String name) {
        String scheme = "rsb";
        if (!StringUtils.isNullOrEmpty(name)) {
            int colonpos = name.indexOf(':');
            if (colonpos > 0) {
                scheme = name.substring(0, colonpos);
            }
        }
        return(scheme);
    }
    
    /**
     * Only the exact lowercase prefixes rsb:, api: and arc: count, whereas getScheme accepts any
     * text before a colon.
     */
    public static boolean hasScheme(String name) {

        boolean hasScheme = false;
        if (name!=null) {
            if (name.startsWith("rsb:") 
                    || name.startsWith("api:")
                    || name.startsWith("arc:")) {
                hasScheme = true;
            }
        }
        return(hasScheme);
    }
    
    /*
     * qualify a short name with the scheme found in a 
     * fully qualified name
     */
    public static String qualify(String fullName, String shortName) {
        // A null or empty short name is returned unchanged; otherwise qualify("arc:item", "title")
        // gives "arc:title", and a full name without a colon gives "rsb:title".
        String qualifiedName = shortName;
        if (!StringUtils.isNullOrEmpty(shortName)) {
            String scheme = getScheme(fullName);
            qualifiedName = scheme+":"+shortName;
        }
        return(qualifiedName);
    }
    
    /**
     * Adds the three scheme prefixes with their colons; a null collection is ignored.
     */
    public static void registerSchemes(PrefixCollection col) {
        if (col==null) return;
        col.add("rsb:");
        col.add("api:");
        col.add("arc:");
    }
}
