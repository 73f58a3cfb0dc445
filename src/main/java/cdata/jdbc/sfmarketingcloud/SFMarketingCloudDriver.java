/*
 * Registers a JDBC driver with DriverManager when the class loads and turns an accepted URL plus
 * caller Properties into one lower-case-keyed settings table that ProviderManager uses to open a
 * provider connection, which is then wrapped in SFMarketingCloudConnection. connect first defers
 * to acceptsURL, then cuts the connection-string tail off whichever prefix form matched,
 * normalizes caller keys, fills defaults from either a registered PropertyGroup or a fixed table,
 * and lets values parsed from the URL tail overwrite both. getPropertyInfo follows the same prefix
 * rules to describe settings to tools, pairing hard-coded names, defaults and choice lists with
 * any values found in the URL. The static runtime key set through setRTK is shared by all
 * instances and is injected into each later connection that lacks a non-empty rtk of its own.
 * getInformation and the static getPropertyInfo expose product facts and group rows without
 * needing a connection.
 */
package cdata.jdbc.sfmarketingcloud;

import LansaRen.ConnectionUtils;
import LansaRen.ProductInfo;
import LansaRen.StringUtils;
import LansaRen.ProviderConnection;
import LansaRen.ProviderManager;
import LansaRen.ValueFormatter;
import LansaRen.Localizer;
import LansaRen.FilterBuilder;
import LansaRen.LicenseChecker;
import LansaRen.BaseDriver;
import LansaRen.PropertyGroup;
import LansaRen.LogCategory;
import LansaRen.DriverProperties;
import LansaRen.ConnectionProperty;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * JDBC driver for Salesforce Marketing Cloud. Accepts URLs starting with
 * jdbc:cdata:sfmarketingcloud: or jdbc:sfmarketingcloud:, optionally preceded by a
 * registered prefix.
 */
public class SFMarketingCloudDriver extends BaseDriver implements Driver {
    /**
     * Holds the registered prefix list. Every loop over it in this class starts at index 1, so the
     * element at index 0 never takes part in prefix matching, and a prefix must sit at index 1 or
     * later to be recognized.
     */
    private static final String[] prefixes = DriverProperties.PREFIXES;

    /**
     * Shared by every driver instance and every thread because it is static; null means no key has
     * been set. getRTK returns it in preference to a LicenseChecker lookup, and connect copies it
     * into the provider settings whenever the connection's own rtk is absent or empty.
     */
    private static String runtimeKey = null;
    /**
     * Sets the runtime key to use for driver licensing.
     */
    public static void setRTK(String rtk) {
    	// Passing null clears the stored key, so getRTK goes back to asking LicenseChecker.findKey
    	// and connect stops adding a key to new connections; connections already opened keep
    	// whatever rtk they were given.
    	runtimeKey = rtk;
    }
    /**
     * Retrieves a runtime key used for driver licensing.
     */
    public static String getRTK() throws Exception {
        // Reads the static field once into a local, so the null tests and the return below all see
        // the same value even if setRTK runs at the same time on another thread.
        String rtk = runtimeKey;
        if (rtk == null)
        {
            // Only reached when setRTK has not supplied a key. A throwaway driver instance is
            // built just to obtain its Class object for the lookup, and the one-element int array
            // is created for the call and never read afterwards; the numeric first argument is
            // passed as given.
            rtk = LicenseChecker.findKey(14, (new SFMarketingCloudDriver()).getClass(), new int[1]);
        }
        
        // Callers never receive null: when neither setRTK nor the LicenseChecker lookup produced a
        // key, the empty string is returned instead, so callers can test with isEmpty rather than
        // a null check.
        if (rtk == null) return "";
        
        return rtk;
    } 

    /**
     * Answers true only when LicenseChecker.checkKey returns 0 for the given key; any other result
     * falls through the inner block to the final return false. The stored runtime key plays no
     * part, so checkRTK(getRTK()) is what tests the key connect would inject.
     */
    public static boolean checkRTK(String key) {
    {
        if (LicenseChecker.checkKey(14, null, key) == 0)
        {
            return true;
        }
    } return false;
    }
    
    static {
		 // Runs once per class loader when the class is initialized. The language is set before
		 // the instance is created, so any localized text produced during construction or
		 // registration already uses English. After registration DriverManager.getConnection can
		 // route matching URLs here without the caller creating a driver; an exception during
		 // registration is caught and not rethrown, so class loading still completes.
		 Localizer.setLanguage("en");
         try {
            DriverManager.registerDriver(new SFMarketingCloudDriver());
        } catch (Exception ex) {
        }
    }

    /**
     * Creates an instance of the CData JDBC Driver for Salesforce Marketing Cloud. This constructor is used internally by
     * DriverManager.
     */
    public SFMarketingCloudDriver() throws SQLException {
        // The public no-argument constructor is what the static initializer and getRTK use to
        // create instances; this class adds no per-instance setup of its own beyond BaseDriver.
        super();
    }

    public boolean acceptsURL(String url) throws SQLException {
        // Reads the system property on every call, so changing it at run time takes effect for the
        // next URL. When it parses as true, the bare jdbc:sfmarketingcloud: form is refused, while
        // the longer form and every registered-prefix form below stay accepted. Any text other
        // than true, ignoring case, counts as false.
        boolean forceCDataOn = Boolean.parseBoolean(StringUtils.getSystemProperty("cdata.jdbc.useCDataPrefixOnly", "false"));
        // Checked before toLowerCase so a null URL yields false rather than a
        // NullPointerException; a JDBC driver is expected to answer false for URLs it cannot
        // handle.
        if (url == null || url.isEmpty()) {
            return false;
        }

        // Lower-casing makes the whole test case-insensitive: for example
        // JDBC:SFMarketingCloud:User=a matches the bare form while the prefix-only flag is off.
        // Only the local copy changes; the caller's string is untouched.
        url = url.toLowerCase();
        // The prefix alone is enough, so a URL with nothing after the final colon is accepted here
        // even though connect then has an empty connection string to work with.
        if (url.startsWith("jdbc:cdata:sfmarketingcloud:")) {
            return true;
        }
        if ((!forceCDataOn) && url.startsWith("jdbc:sfmarketingcloud:")) {
            return true;
        }
        
        // For each registered prefix p from index 1 on, both p followed by a colon and the longer
        // form, and p followed by a colon and the bare form, are accepted. The prefix-only system
        // flag is not consulted in this loop, so a prefixed bare form is accepted whatever the
        // flag says.
        for (int i = 1; i < prefixes.length; i++) {
            if (url.startsWith(prefixes[i] + ":" + "jdbc:cdata:sfmarketingcloud:")
                || url.startsWith(prefixes[i] + ":" + "jdbc:sfmarketingcloud:")) {
                return true;
            }
        }

        // Every other scheme, including a URL that merely contains one of the forms somewhere
        // after its start, is declined, because all tests above use startsWith.
        return false;
    }

    public Connection connect(String url) throws SQLException {
        // Delegates with an empty Properties, so every setting must come from the URL tail or from
        // the defaults that connect fills in; the result is null when the URL is not accepted.
        return connect(url, new Properties());
    }

    /**
     * Additional property names that are passed through to the provider without a default value.
     */
    private static ArrayList<String> getValidPropertyNames() {
        // A new list is built on each call, so callers may change it freely. Entries must be
        // lower-case and free of spaces and underscores, because connect looks them up among
        // caller keys normalized exactly that way; for example a caller key written U_ID
        // normalizes to uid and matches the entry below.
        ArrayList<String> propertyList = new ArrayList<String>();
        propertyList.add("allowloadlocalinfile");
        propertyList.add("allowlocalinfile");
        propertyList.add("allownormalizebitasbool");
        propertyList.add("allowreadonlycolumnsinupdate");
        propertyList.add("appendzerosuffixtodecimal");
        propertyList.add("booleanasbit");
        propertyList.add("booleancolumnsize");
        propertyList.add("cachecommandtimeout");
        propertyList.add("cachedbhaspoolingenabled");
        propertyList.add("cacheoptions");
        propertyList.add("cacheschema");
        propertyList.add("cachestatusconnection");
        propertyList.add("cachestatusprovider");
        propertyList.add("cachetransactionsize");
        propertyList.add("charset");
        propertyList.add("checkpromptmode");
        propertyList.add("class");
        propertyList.add("clientculture");
        propertyList.add("collapsesimplenames");
        propertyList.add("columnsize");
        propertyList.add("connecttimeout");
        propertyList.add("contentbidiformatstr");
        propertyList.add("convertdatetimetogmt");
        propertyList.add("culture");
        propertyList.add("customizeddefaultcatalogname");
        propertyList.add("customizeddefaultschemaname");
        propertyList.add("customizedlog");
        propertyList.add("database");
        propertyList.add("dataextensionobjectprefix");
        propertyList.add("datestringformat");
        propertyList.add("datetimestringformat");
        propertyList.add("dbtable");
        propertyList.add("defaultbinarysize");
        propertyList.add("defaultcolumnsize");
        propertyList.add("defaultdecimalprecision");
        propertyList.add("defaultdecimalscale");
        propertyList.add("defaultlongvarcharcolumnsize");
        propertyList.add("defaulttimestampscale");
        propertyList.add("disabletelemetry");
        propertyList.add("driver");
        propertyList.add("driverconfigonly");
        propertyList.add("emptydatevalue");
        propertyList.add("enabledscripttypes");
        propertyList.add("enableexecspschemaonlyquery");
        propertyList.add("enableloosecriteriaevaluation");
        propertyList.add("enablemultipesyncs");
        propertyList.add("enablepowerbicriteriamodifier");
        propertyList.add("encalgo");
        propertyList.add("enciv");
        propertyList.add("enckey");
        propertyList.add("enckeylen");
        propertyList.add("excludeembeddedschemas");
        propertyList.add("executestoredprocforschema");
        propertyList.add("fetchsize");
        propertyList.add("hideconnectionstringinlog");
        propertyList.add("hidecustomerdatainexceptions");
        propertyList.add("hideproperties");
        propertyList.add("identifierquotestring");
        propertyList.add("ignoretypeerrors");
        propertyList.add("ignoretypes");
        propertyList.add("includecustomobjectkey");
        propertyList.add("includeduplicatedataextensions");
        propertyList.add("includesynonyms");
        propertyList.add("invariantdecimalstring");
        propertyList.add("jar");
        propertyList.add("javatruststorepassword");
        propertyList.add("javatruststorepath");
        propertyList.add("javatruststoreprovider");
        propertyList.add("javatruststoretype");
        propertyList.add("jdbcdriverclassname");
        propertyList.add("jdbcurl");
        propertyList.add("logprefix");
        propertyList.add("maxbinarysize");
        propertyList.add("maxkeycolumnsize");
        propertyList.add("maxprecision");
        propertyList.add("maxthreads");
        propertyList.add("metadatabidiformatstr");
        propertyList.add("minimumdatetime");
        propertyList.add("oauthencryptkey");
        propertyList.add("odadriverclass");
        propertyList.add("odajndiname");
        propertyList.add("odapassword");
        propertyList.add("odapropertyconfigid");
        propertyList.add("odaurl");
        propertyList.add("odauser");
        propertyList.add("oemkey");
        propertyList.add("pli");
        propertyList.add("preferreddateformats");
        propertyList.add("preferredtimeformats");
        propertyList.add("preloaddatalocation");
        propertyList.add("prompt");
        propertyList.add("providerpermissions");
        propertyList.add("pwd");
        propertyList.add("query");
        propertyList.add("querycache");
        propertyList.add("remarksreporting");
        propertyList.add("replaceinvaliddateswithnull");
        propertyList.add("replaceinvalidtypeswithnull");
        propertyList.add("replicateignoredeletederrors");
        propertyList.add("replicateinterval");
        propertyList.add("replicatestartdate");
        propertyList.add("reportmetadataexceptions");
        propertyList.add("returncatalog");
        propertyList.add("returnschema");
        propertyList.add("returnviewsastables");
        propertyList.add("schemacacheduration");
        propertyList.add("selectmethod");
        propertyList.add("setbigstringtryclob");
        propertyList.add("sqldbmsname");
        propertyList.add("sslcert");
        propertyList.add("supportaccesslinkedmode");
        propertyList.add("supportenhancedsql");
        propertyList.add("supportnativedatatype");
        propertyList.add("supportscatalogsintabledefinitions");
        propertyList.add("supportsschemasintabledefinitions");
        propertyList.add("testpooledconnection");
        propertyList.add("throwskeynotfound");
        propertyList.add("timestringformat");
        propertyList.add("transactionasbatch");
        propertyList.add("uid");
        propertyList.add("url");
        propertyList.add("usecacheinaccesslinkedmode");
        propertyList.add("usecolumnlabelascolumnname");
        propertyList.add("useinternalsecurityapi");
        propertyList.add("useplatformsslvalidator");
        propertyList.add("useragent");
        propertyList.add("username");
        propertyList.add("userviewsschemaname");
        propertyList.add("validatestoredprocedureparameters");
        propertyList.add("webservertimeout");
        // The order of names has no effect on the result, since connect adds them to a set and
        // loads each one independently of the others.
        return propertyList;
    }
    
    public Connection connect(String url, Properties info) throws SQLException {
        // A URL this driver does not accept yields null instead of an exception, as the
        // java.sql.Driver contract requires, letting DriverManager try the next registered driver.
        if (!acceptsURL(url)) return null;
        
        // define provider-specific connection properties
        HashSet<String> propertyNames = new HashSet<String>();
        // Names of the provider's own settings, all lower-case; the set ignores duplicates, so the
        // same name arriving again from the pass-through list, from caller Properties or from the
        // URL tail is stored only once.
        propertyNames.add("accountid");
        propertyNames.add("apiintegrationtype");
        propertyNames.add("authscheme");
        propertyNames.add("autocache");
        propertyNames.add("batchsize");
        propertyNames.add("browsableschemas");
        propertyNames.add("cacheconnection");
        propertyNames.add("cachedriver");
        propertyNames.add("cachelocation");
        propertyNames.add("cachemetadata");
        propertyNames.add("cachetolerance");
        propertyNames.add("callbackurl");
        propertyNames.add("connectionlifetime");
        propertyNames.add("connectonopen");
        propertyNames.add("displaychilddataextensions");
        propertyNames.add("firewallpassword");
        propertyNames.add("firewallport");
        propertyNames.add("firewallserver");
        propertyNames.add("firewalltype");
        propertyNames.add("firewalluser");
        propertyNames.add("initiateoauth");
        propertyNames.add("instance");
        propertyNames.add("listdataextensions");
        propertyNames.add("location");
        propertyNames.add("logfile");
        propertyNames.add("logmodules");
        propertyNames.add("maxlogfilecount");
        propertyNames.add("maxlogfilesize");
        propertyNames.add("maxrows");
        propertyNames.add("oauthaccesstoken");
        propertyNames.add("oauthclientid");
        propertyNames.add("oauthclientsecret");
        propertyNames.add("oauthexpiresin");
        propertyNames.add("oauthgranttype");
        propertyNames.add("oauthrefreshtoken");
        propertyNames.add("oauthsettingslocation");
        propertyNames.add("oauthtokentimestamp");
        propertyNames.add("oauthverifier");
        propertyNames.add("offline");
        propertyNames.add("other");
        propertyNames.add("pagesize");
        propertyNames.add("password");
        propertyNames.add("poolidletimeout");
        propertyNames.add("poolmaxsize");
        propertyNames.add("poolminsize");
        propertyNames.add("poolwaittime");
        propertyNames.add("proxyauthscheme");
        propertyNames.add("proxyautodetect");
        propertyNames.add("proxyexceptions");
        propertyNames.add("proxypassword");
        propertyNames.add("proxyport");
        propertyNames.add("proxyserver");
        propertyNames.add("proxyssltype");
        propertyNames.add("proxyuser");
        propertyNames.add("pseudocolumns");
        propertyNames.add("queryallaccounts");
        propertyNames.add("readonly");
        propertyNames.add("rtk");
        propertyNames.add("schema");
        propertyNames.add("scope");
        propertyNames.add("sslservercert");
        propertyNames.add("subdomain");
        propertyNames.add("tables");
        propertyNames.add("timeout");
        propertyNames.add("timezone");
        propertyNames.add("useasyncbatch");
        propertyNames.add("useconnectionpooling");
        propertyNames.add("uselegacyauthentication");
        propertyNames.add("user");
        propertyNames.add("userdefinedviews");
        propertyNames.add("verbosity");
        propertyNames.add("views");
        propertyNames.add("waitforbulkresults");
        
        // The pass-through names join the same set here, and the list is kept in a local because
        // connect walks it a second time to load any caller-supplied values after the defaults.
        ArrayList<String> properties = getValidPropertyNames();
        for (String propertyName : properties)
        {
        	propertyNames.add(propertyName);
        }

        // subTypeName ends up holding everything after the recognized prefix, that is, the raw
        // connection string such as User=a;Password=b, and it stays empty when nothing follows the
        // prefix. matchedGroup is set only by the registered-prefix branch, and configOnly only by
        // the config: form.
        String subTypeName = "";
        PropertyGroup matchedGroup = null;
        boolean configOnly = false;
        // The config: form has to be tested before the plain longer form, which it also starts
        // with; tested the other way round, config: would be left at the front of the connection
        // string. For example a URL ending in config:User=a gives subTypeName User=a and
        // configOnly true.
        if (url.toLowerCase().startsWith("jdbc:cdata:sfmarketingcloud:config:")) {
            subTypeName = url.substring("jdbc:cdata:sfmarketingcloud:config:".length());
            configOnly = true;
        } else if (url.toLowerCase().startsWith("jdbc:cdata:sfmarketingcloud:")
                && url.length() > "jdbc:cdata:sfmarketingcloud:".length()) {
            // The prefix test is case-insensitive but the substring is cut from the original url,
            // so the tail keeps its case: a prefix written in capitals followed by User=Admin
            // yields User=Admin, not user=admin.
            subTypeName = url.substring("jdbc:cdata:sfmarketingcloud:".length());
        } else if (url.toLowerCase().startsWith("jdbc:sfmarketingcloud:")
                   && url.length() > "jdbc:sfmarketingcloud:".length()) {
            // The shorter form is cut the same way; a URL reaching this point has already passed
            // acceptsURL, so the prefix-only flag was off when connect checked it.
            subTypeName = url.substring("jdbc:sfmarketingcloud:".length());
        } else {
            // Reached for registered-prefix URLs and for a bare prefix followed by nothing; in the
            // latter case neither form below can match and subTypeName stays empty, so only
            // defaults apply.
            String testUrl = url.toLowerCase();
            for (int i = 1; i < prefixes.length; i++) {
                // Both forms are built per prefix; they differ right after jdbc:, so at most one
                // of them can match a given URL and the order of the two tests does not change the
                // outcome. The first prefix that matches ends the search through break, and its
                // PropertyGroup later supplies the default table.
                String prefixForm = prefixes[i] + ":" + "jdbc:sfmarketingcloud:";
                String cdataprefixForm = prefixes[i] + ":" + "jdbc:cdata:sfmarketingcloud:";
                if (testUrl.startsWith(prefixForm)) {
                    subTypeName = url.substring(prefixForm.length());
                    matchedGroup = DriverProperties.getPropertyGroup(prefixes[i]);
                    break;
                } else if (testUrl.startsWith(cdataprefixForm)) {
                    subTypeName = url.substring(cdataprefixForm.length());
                    matchedGroup = DriverProperties.getPropertyGroup(prefixes[i]);
                    break;
                }
            }
        }

        // normalize the supplied properties and fill in defaults
        Properties connProperties = new Properties();
        // This is the table handed to the provider. Its keys are case-insensitive only in the
        // sense that every key is lower-cased before it is put here; a lookup with a mixed-case
        // name would miss.
        Hashtable<String, Object> propertyDictionaryInsensitive = new Hashtable<String, Object>();
        // Collects only the values the caller or the URL supplied, never defaults, and is read
        // solely by the logging loop at the end, so the log lists what the user set rather than
        // every filled-in default.
        Hashtable<String, Object> propertyDictionaryCaseSensitive = new Hashtable<String, Object>();
        // Caller Properties and defaults are applied only when ProviderManager finds no provider
        // named by the whole tail; when it does find one, only the values parsed from the URL
        // tail, the runtime key and the config flag reach the provider.
        if (ProviderManager.getInstance().findProvider(subTypeName) == null) {
            // keySet covers only entries put directly into info; values that info would return
            // through a Properties defaults chain are not read here. Each key is cast to String,
            // as java.util.Properties keys normally are.
            for (Iterator keyIter = info.keySet().iterator(); keyIter.hasNext();) {
                String key = (String) keyIter.next();
                // Keys lose spaces and are lower-cased, then lose underscores unless they begin
                // with _persist_; for example OAuth_Client Id becomes oauthclientid, while
                // _Persist_Token becomes _persist_token and keeps its underscores.
                String processedKey = key.replace(" ", "").toLowerCase();
                // Keys beginning with _persist_ skip both the underscore removal and the
                // addPropertyName registration, but they are still stored in connProperties and in
                // the logging table.
                if (!processedKey.startsWith("_persist_")) {
                    processedKey = processedKey.replace("_", "");
                    addPropertyName(propertyNames, processedKey.toLowerCase());
                }
                // The original value object is kept, not its string form, so an InputStream
                // supplied by the caller survives until loadProperty or putPropertyValue decides
                // how to store it.
                connProperties.put(processedKey, info.get(key));

                // Records the caller's value under the normalized key for logging; a URL value for
                // the same key later replaces it, so the log shows the value actually sent.
                propertyDictionaryCaseSensitive.put(processedKey, info.get(key));
                // With a matched group every caller value is copied straight away, so caller keys
                // the group does not list still reach the provider. Without a group nothing is
                // copied here, and only names in the fixed table or the pass-through list get
                // through; an unknown caller key is then dropped.
                if (matchedGroup != null) {
                    putPropertyValue(propertyDictionaryInsensitive, processedKey, connProperties.get(processedKey));
                }
            }

            if (matchedGroup != null) {
                // Walks the group row by row through next(): column 0 is the setting name,
                // lower-cased for the key, and column 3 its default. For a row the caller set,
                // loadProperty writes the caller value again; otherwise the default fills the key
                // unless that default is null.
                while (matchedGroup.next()) {
                    loadProperty(propertyDictionaryInsensitive, matchedGroup.get(0), connProperties,
                                     matchedGroup.get(0).toLowerCase(), matchedGroup.get(3));
                }
            } else {
                // Without a group this table both limits which provider settings get through and
                // supplies their defaults, and a caller value always wins. For example, with no
                // Schema given the provider sees schema=SOAP; with Schema=REST in info it sees
                // schema=REST. The key stored is the fourth argument, not the display name in the
                // second.
                loadProperty(propertyDictionaryInsensitive, "AccountId", connProperties,
                                        "accountid", "");
                // Defaults in this table match those getPropertyInfo reports for the same names,
                // such as Web-App here, so a tool shows what a connection without a matched group
                // would use.
                loadProperty(propertyDictionaryInsensitive, "APIIntegrationType", connProperties,
                                        "apiintegrationtype", "Web-App");
                loadProperty(propertyDictionaryInsensitive, "AuthScheme", connProperties,
                                        "authscheme", "Auto");
                loadProperty(propertyDictionaryInsensitive, "AutoCache", connProperties,
                                        "autocache", "false");
                // BatchSize defaults to the string 0; every default here is text, and no value is
                // parsed into a number anywhere in this class.
                loadProperty(propertyDictionaryInsensitive, "BatchSize", connProperties,
                                        "batchsize", "0");
                loadProperty(propertyDictionaryInsensitive, "BrowsableSchemas", connProperties,
                                        "browsableschemas", "");
                loadProperty(propertyDictionaryInsensitive, "CacheConnection", connProperties,
                                        "cacheconnection", "");
                loadProperty(propertyDictionaryInsensitive, "CacheDriver", connProperties,
                                        "cachedriver", "");
                // The %APPDATA% token is passed to the provider as literal text, since nothing in
                // this class expands it, and the doubled backslashes are Java escapes for single
                // backslashes in the path.
                loadProperty(propertyDictionaryInsensitive, "CacheLocation", connProperties,
                                        "cachelocation", "%APPDATA%\\CData\\SFMarketingCloud Data Provider");
                loadProperty(propertyDictionaryInsensitive, "CacheMetadata", connProperties,
                                        "cachemetadata", "false");
                loadProperty(propertyDictionaryInsensitive, "CacheTolerance", connProperties,
                                        "cachetolerance", "600");
                loadProperty(propertyDictionaryInsensitive, "CallbackURL", connProperties,
                                        "callbackurl", "");
                loadProperty(propertyDictionaryInsensitive, "ConnectionLifeTime", connProperties,
                                        "connectionlifetime", "0");
                loadProperty(propertyDictionaryInsensitive, "ConnectOnOpen", connProperties,
                                        "connectonopen", "false");
                loadProperty(propertyDictionaryInsensitive, "DisplayChildDataExtensions", connProperties,
                                        "displaychilddataextensions", "false");
                loadProperty(propertyDictionaryInsensitive, "FirewallPassword", connProperties,
                                        "firewallpassword", "");
                loadProperty(propertyDictionaryInsensitive, "FirewallPort", connProperties,
                                        "firewallport", "0");
                loadProperty(propertyDictionaryInsensitive, "FirewallServer", connProperties,
                                        "firewallserver", "");
                loadProperty(propertyDictionaryInsensitive, "FirewallType", connProperties,
                                        "firewalltype", "NONE");
                loadProperty(propertyDictionaryInsensitive, "FirewallUser", connProperties,
                                        "firewalluser", "");
                loadProperty(propertyDictionaryInsensitive, "InitiateOAuth", connProperties,
                                        "initiateoauth", "OFF");
                // Instance defaults to s7, one of the eight options getPropertyInfo lists for this
                // setting.
                loadProperty(propertyDictionaryInsensitive, "Instance", connProperties,
                                        "instance", "s7");
                loadProperty(propertyDictionaryInsensitive, "ListDataExtensions", connProperties,
                                        "listdataextensions", "true");
                loadProperty(propertyDictionaryInsensitive, "Location", connProperties,
                                        "location", "%APPDATA%\\CData\\SFMarketingCloud Data Provider\\Schema");
                loadProperty(propertyDictionaryInsensitive, "Logfile", connProperties,
                                        "logfile", "");
                loadProperty(propertyDictionaryInsensitive, "LogModules", connProperties,
                                        "logmodules", "");
                loadProperty(propertyDictionaryInsensitive, "MaxLogFileCount", connProperties,
                                        "maxlogfilecount", "-1");
                loadProperty(propertyDictionaryInsensitive, "MaxLogFileSize", connProperties,
                                        "maxlogfilesize", "100MB");
                loadProperty(propertyDictionaryInsensitive, "MaxRows", connProperties,
                                        "maxrows", "-1");
                loadProperty(propertyDictionaryInsensitive, "OAuthAccessToken", connProperties,
                                        "oauthaccesstoken", "");
                loadProperty(propertyDictionaryInsensitive, "OAuthClientId", connProperties,
                                        "oauthclientid", "");
                loadProperty(propertyDictionaryInsensitive, "OAuthClientSecret", connProperties,
                                        "oauthclientsecret", "");
                loadProperty(propertyDictionaryInsensitive, "OAuthExpiresIn", connProperties,
                                        "oauthexpiresin", "");
                loadProperty(propertyDictionaryInsensitive, "OAuthGrantType", connProperties,
                                        "oauthgranttype", "");
                loadProperty(propertyDictionaryInsensitive, "OAuthRefreshToken", connProperties,
                                        "oauthrefreshtoken", "");
                loadProperty(propertyDictionaryInsensitive, "OAuthSettingsLocation", connProperties,
                                        "oauthsettingslocation", "%APPDATA%\\CData\\SFMarketingCloud Data Provider\\OAuthSettings.txt");
                loadProperty(propertyDictionaryInsensitive, "OAuthTokenTimestamp", connProperties,
                                        "oauthtokentimestamp", "");
                loadProperty(propertyDictionaryInsensitive, "OAuthVerifier", connProperties,
                                        "oauthverifier", "");
                loadProperty(propertyDictionaryInsensitive, "Offline", connProperties,
                                        "offline", "false");
                loadProperty(propertyDictionaryInsensitive, "Other", connProperties,
                                        "other", "");
                loadProperty(propertyDictionaryInsensitive, "Pagesize", connProperties,
                                        "pagesize", "-1");
                loadProperty(propertyDictionaryInsensitive, "Password", connProperties,
                                        "password", "");
                loadProperty(propertyDictionaryInsensitive, "PoolIdleTimeout", connProperties,
                                        "poolidletimeout", "60");
                loadProperty(propertyDictionaryInsensitive, "PoolMaxSize", connProperties,
                                        "poolmaxsize", "100");
                loadProperty(propertyDictionaryInsensitive, "PoolMinSize", connProperties,
                                        "poolminsize", "1");
                loadProperty(propertyDictionaryInsensitive, "PoolWaitTime", connProperties,
                                        "poolwaittime", "60");
                loadProperty(propertyDictionaryInsensitive, "ProxyAuthScheme", connProperties,
                                        "proxyauthscheme", "BASIC");
                // Defaults are passed on exactly as written, so the capitalized False here and in
                // UseConnectionPooling sits beside lower-case false elsewhere; nothing in this
                // class normalizes their case.
                loadProperty(propertyDictionaryInsensitive, "ProxyAutoDetect", connProperties,
                                        "proxyautodetect", "False");
                loadProperty(propertyDictionaryInsensitive, "ProxyExceptions", connProperties,
                                        "proxyexceptions", "");
                loadProperty(propertyDictionaryInsensitive, "ProxyPassword", connProperties,
                                        "proxypassword", "");
                loadProperty(propertyDictionaryInsensitive, "ProxyPort", connProperties,
                                        "proxyport", "80");
                loadProperty(propertyDictionaryInsensitive, "ProxyServer", connProperties,
                                        "proxyserver", "");
                loadProperty(propertyDictionaryInsensitive, "ProxySSLType", connProperties,
                                        "proxyssltype", "AUTO");
                loadProperty(propertyDictionaryInsensitive, "ProxyUser", connProperties,
                                        "proxyuser", "");
                loadProperty(propertyDictionaryInsensitive, "PseudoColumns", connProperties,
                                        "pseudocolumns", "");
                loadProperty(propertyDictionaryInsensitive, "QueryAllAccounts", connProperties,
                                        "queryallaccounts", "false");
                loadProperty(propertyDictionaryInsensitive, "Readonly", connProperties,
                                        "readonly", "false");
                // The empty default matters for licensing: the runtime-key step later treats an
                // empty rtk like a missing one, so a key set through setRTK still fills it when
                // the caller gave none.
                loadProperty(propertyDictionaryInsensitive, "RTK", connProperties,
                                        "rtk", "");
                // Schema defaults to SOAP; getPropertyInfo marks this setting required and offers
                // SOAP and REST for it.
                loadProperty(propertyDictionaryInsensitive, "Schema", connProperties,
                                        "schema", "SOAP");
                loadProperty(propertyDictionaryInsensitive, "Scope", connProperties,
                                        "scope", "");
                loadProperty(propertyDictionaryInsensitive, "SSLServerCert", connProperties,
                                        "sslservercert", "");
                loadProperty(propertyDictionaryInsensitive, "Subdomain", connProperties,
                                        "subdomain", "");
                loadProperty(propertyDictionaryInsensitive, "Tables", connProperties,
                                        "tables", "");
                loadProperty(propertyDictionaryInsensitive, "Timeout", connProperties,
                                        "timeout", "60");
                // The default offset is written in the signed hours-and-minutes form that the
                // TimeZone description in getPropertyInfo asks for.
                loadProperty(propertyDictionaryInsensitive, "TimeZone", connProperties,
                                        "timezone", "-06:00");
                loadProperty(propertyDictionaryInsensitive, "UseAsyncBatch", connProperties,
                                        "useasyncbatch", "true");
                loadProperty(propertyDictionaryInsensitive, "UseConnectionPooling", connProperties,
                                        "useconnectionpooling", "False");
                loadProperty(propertyDictionaryInsensitive, "UseLegacyAuthentication", connProperties,
                                        "uselegacyauthentication", "false");
                loadProperty(propertyDictionaryInsensitive, "User", connProperties,
                                        "user", "");
                loadProperty(propertyDictionaryInsensitive, "UserDefinedViews", connProperties,
                                        "userdefinedviews", "");
                loadProperty(propertyDictionaryInsensitive, "Verbosity", connProperties,
                                        "verbosity", "1");
                loadProperty(propertyDictionaryInsensitive, "Views", connProperties,
                                        "views", "");
                loadProperty(propertyDictionaryInsensitive, "WaitForBulkResults", connProperties,
                                        "waitforbulkresults", "false");
            }
            
            // Pass-through names use a null default, so each reaches the provider only when the
            // caller supplied it. This runs after the group or fixed table; for a name in both, a
            // caller value is written again unchanged, and with no caller value the earlier
            // default stays because a null default writes nothing.
            for (String propertyName : properties)
            {
                loadProperty(propertyDictionaryInsensitive, propertyName, connProperties, propertyName.toLowerCase(), null);
            }
        }
        
        // Every failure from parsing through provider creation and logging is rethrown as the
        // exception ConnectionUtils.createException builds from the original message alone.
        try {
            // The raw tail, for example User=a; Password=b, is cleaned and then parsed into a
            // table of key and value strings.
            String cleanUrl = ConnectionUtils.cleanConnectionString(subTypeName);
            
            Hashtable connectionInfo = FilterBuilder.parseConnectionString(cleanUrl);
            for (Enumeration e = connectionInfo.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                // Values are trimmed, so User= a  arrives as a, and keys get the same space, case
                // and underscore normalization as caller keys above; each value is cast to String.
                String value = ((String) connectionInfo.get(key)).trim();
                String processedKey = key.replace(" ", "").toLowerCase();
                if (!processedKey.startsWith("_persist_")) {
                    processedKey =  processedKey.replace("_", "");
                    addPropertyName(propertyNames, processedKey.toLowerCase());
                }
                // URL values are written after caller values and defaults, so the URL tail wins
                // over both: Properties user=a together with URL User=b sends user=b to the
                // provider.
                propertyDictionaryInsensitive.put(processedKey, value);

                propertyDictionaryCaseSensitive.put(processedKey, value);
            }
            
            // Placed after URL parsing so that a non-empty rtk from any source takes precedence;
            // the static key only fills an rtk that is absent or empty, and nothing happens while
            // setRTK has not supplied a key.
            if (runtimeKey != null && (propertyDictionaryInsensitive.get("rtk") == null || propertyDictionaryInsensitive.get("rtk").toString().isEmpty()))
            {
                propertyDictionaryInsensitive.put("rtk", runtimeKey);
            }
            
            // Only the config: URL form sets this, and it runs after every other source, so it
            // overrides a driverconfigonly value the caller or URL may have given; the key is
            // lower-cased like all others.
            if (configOnly) {
                propertyDictionaryInsensitive.put("DriverConfigOnly".toLowerCase(), "true");
            }

            // The cleaned connection string and the merged table go to the provider manager
            // together with a fixed label; the result is cast to ProviderConnection, the type the
            // wrapper below needs.
            ProviderConnection connection = (ProviderConnection) ProviderManager.getInstance().createConnection("JDBC Driver", cleanUrl, propertyDictionaryInsensitive);
            SFMarketingCloudConnection conn = new SFMarketingCloudConnection(connection);
            // The wrapper is given this driver and connProperties, which holds the normalized
            // caller values without any defaults, and then the full original URL including its
            // prefix.
            conn.setDriver(this, connProperties);
            conn.setUrl(url);
            // Property logging runs only when the provider connection has a log. Hidden properties
            // are skipped entirely, the Other value gets its own formatting first, and every value
            // passes through StringUtils.formatForLog before it is written.
            if (connection.getLog() != null) {
                for (Enumeration e = propertyDictionaryCaseSensitive.keys(); e.hasMoreElements();) {
                    String key = (String) e.nextElement();
                    if (connection.isHiddenProperty(key)) {
                        continue;
                    }
                    Object objValue = propertyDictionaryCaseSensitive.get(key);
                    String value = objValue == null ? "" : StringUtils.asString(objValue);
                    // Other is the one key given provider-specific formatting before logging; the
                    // comparison ignores case, though every key in this table is already
                    // lower-case.
                    if (key != null & key.equalsIgnoreCase("other")) {
                        value = connection.formatOtherProperty(value);
                    }
                    // Each logged line fills the key and the formatted value into the {0} and {1}
                    // placeholders under the connection category.
                    connection.log(2, LogCategory.CONNECTION,
                                              "Connection Property: {0} = {1}", key,
                                              StringUtils.formatForLog(key, value, ProductInfo.getInstance()));
                }
            }
            // The caller gets the wrapper, not the provider connection itself.
            return conn;
        } catch (Exception ex) {
            throw ConnectionUtils.createException(ex.getMessage());
        }
    }

    /**
     * Together with getMinorVersion this reports version 23.0 to JDBC callers.
     */
    public int getMajorVersion() {
        return 23;
    }

    public int getMinorVersion() {
        return 0;
    }

    /**
     * A null info is swapped for an empty Properties, so each info.getProperty below falls back to
     * its literal default.
     */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        if (info == null) {
            info = new Properties();
        }

        // Unlike connect, there is no separate branch for the config: form; such a tail keeps
        // config: at its front and is parsed as part of the connection string.
        String subType = "";
        if (url.toLowerCase().startsWith("jdbc:cdata:sfmarketingcloud:")
            && url.length() > "jdbc:cdata:sfmarketingcloud:".length()) {
            subType = url.substring("jdbc:cdata:sfmarketingcloud:".length());
        } else if (url.toLowerCase().startsWith("jdbc:sfmarketingcloud:")
                   && url.length() > "jdbc:sfmarketingcloud:".length()) {
            subType = url.substring("jdbc:sfmarketingcloud:".length());
        } else {
            // A registered-prefix URL returns at once with its group's own list, so none of the
            // hard-coded entries below are produced for it and info is not read at all.
            String testUrl = url.toLowerCase();
            for (int i = 1; i < prefixes.length; i++) {
                if (testUrl.startsWith(prefixes[i] + ":" + "jdbc:sfmarketingcloud:")
                    || testUrl.startsWith(prefixes[i] + ":" + "jdbc:cdata:sfmarketingcloud:")) {
                    return getPropertyInfos(DriverProperties.getPropertyGroup(prefixes[i]));
                }
            }
        }

        // Starts empty, so a URL with nothing after its prefix yields entries built purely from
        // info and the literal defaults.
        Hashtable connectionInfo = new Hashtable();
        // Like the checks above, this test ignores case.
        if (url != null && (url.toLowerCase().startsWith("jdbc:sfmarketingcloud:") || url.toLowerCase()
                .startsWith("jdbc:cdata:sfmarketingcloud:"))) {
            // Parse failures are rethrown in the same way as in connect, with an exception built
            // from the message alone.
            try {
                connectionInfo = FilterBuilder.parseConnectionString(ConnectionUtils.cleanConnectionString(subType));
            } catch (Exception ex) {
                throw ConnectionUtils.createException(ex.getMessage());
            }
        }

        Hashtable connectionInfoCi = new Hashtable();
        for (Enumeration e = connectionInfo.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            String value = ((String) connectionInfo.get(key)).trim();
            // URL entries start out with required false and no description or choices; when a
            // block below finds one by name, it fills those fields in and keeps the URL value.
            // Keys from the URL that no block names are never reported.
            PropertyEntry pe = new PropertyEntry(key, value, false, null, null);
            // Spaces are removed from the keys and they are lower-cased, as the lookups below use
            // the lower-case property name.
            connectionInfoCi.put(key.replace(" ", "").toLowerCase(), pe);
        }

		// The list keeps the order in which the blocks below add entries, and that order is the
		// order callers receive.
		List<PropertyEntry> properties = new ArrayList<PropertyEntry>();
		String name;
		String value;
		boolean required;
		String description;
		String[] choices;
		PropertyEntry pe;
		
		// These resets are immediately overwritten: every block assigns name, value, description,
		// choices and required before using them, so nothing carries over from one block to the
		// next.
		name = "";
		value = "";
		required = false;
		description = "";
		choices = null;

		
		// Every block has the same shape: value comes from info under the lower-case name with a
		// literal default, choices come from a comma-separated list, and a URL entry with the same
		// lower-cased name replaces the default entry while taking its name, description, required
		// flag and choices from here. For example a URL containing AuthScheme=OAuth reports value
		// OAuth with choices Auto, OAuth, OAuthClient and Basic.
		name = "AuthScheme";
		value = info.getProperty("authscheme", "Auto");
		description = "The type of authentication to use when connecting to Salesforce Marketing Cloud.";
		choices = "Auto,OAuth,OAuthClient,Basic".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        // The URL entry is found by the lower-cased display name, matching how its key was
        // normalized; its value is kept as given and info is not consulted for this setting.
        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            // The display spelling replaces the key as written in the URL, so a tool always sees
            // AuthScheme rather than authscheme or Auth Scheme.
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "APIIntegrationType";
		value = info.getProperty("apiintegrationtype", "Web-App");
		description = "The grant type for the OAuth flow. Accepted entries are Server-to-Server and Web-App.";
		choices = "Server-to-Server,Web-App".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "UseLegacyAuthentication";
		value = info.getProperty("uselegacyauthentication", "false");
		description = "A boolean determining if the connection should be made to Salesforce Marketing Cloud REST API using the legacy authentication.";
		// An empty list string splits into a single empty element, so the length check turns it
		// into null; a one-option list would be treated as free-form the same way, and only lists
		// with a comma keep their options.
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "User";
		value = info.getProperty("user", "");
		description = "The Salesforce Marketing Cloud user account used to authenticate.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		// User, Password, Subdomain and Schema are the only entries marked required; the flag is
		// reported to the tool, and nothing in this method checks that a value is present.
		required = true;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "Password";
		value = info.getProperty("password", "");
		description = "The password used to authenticate the user.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = true;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "Subdomain";
		value = info.getProperty("subdomain", "");
		description = "The subdomain of the Salesforce Marketing Cloud API.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = true;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "UseAsyncBatch";
		// UseAsyncBatch defaults to true, while WaitForBulkResults, whose description ties it to
		// UseAsyncBatch being true, defaults to false, so by default asynchronous batches do not
		// wait for bulk results.
		value = info.getProperty("useasyncbatch", "true");
		description = "Whether to use the synchronous or the asynchronous SOAP API to perform Batch insert.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "WaitForBulkResults";
		value = info.getProperty("waitforbulkresults", "false");
		description = "Whether to wait for bulk results when using the asynchronous API. Only active when UseAsyncBatch is true.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "InitiateOAuth";
		// InitiateOAuth offers three fixed options with OFF as its default, the same default
		// connect loads.
		value = info.getProperty("initiateoauth", "OFF");
		description = "Set this property to initiate the process to obtain or refresh the OAuth access token when you connect.";
		choices = "OFF,GETANDREFRESH,REFRESH".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "OAuthClientId";
		value = info.getProperty("oauthclientid", "");
		description = "The client Id assigned when you register your application with an OAuth authorization server.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "OAuthClientSecret";
		value = info.getProperty("oauthclientsecret", "");
		description = "The client secret assigned when you register your application with an OAuth authorization server.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "OAuthAccessToken";
		value = info.getProperty("oauthaccesstoken", "");
		description = "The access token for connecting using OAuth.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "OAuthSettingsLocation";
		value = info.getProperty("oauthsettingslocation", "%APPDATA%\\CData\\SFMarketingCloud Data Provider\\OAuthSettings.txt");
		description = "The location of the settings file where OAuth values are saved when InitiateOAuth is set to GETANDREFRESH or REFRESH . Alternatively, you can hold this location in memory by specifying a value starting with 'memory://'.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "CallbackURL";
		value = info.getProperty("callbackurl", "");
		description = "The OAuth callback URL to return to when authenticating. This value must match the callback URL you specify in your app settings.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "Scope";
		value = info.getProperty("scope", "");
		description = "Space-separated list of data-access permissions for your application. Review REST API Permission IDs and Scopes for a full list of permissions. If scope is not specified, the token is issued with the scopes assigned to the API integration in Installed Packages.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "OAuthGrantType";
		value = info.getProperty("oauthgranttype", "");
		description = "The grant type for the OAuth flow. Deprecated. Use AuthScheme instead.";
		// OAuthGrantType has an empty default yet still lists Client and Code as its options.
		choices = "Client,Code".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "OAuthVerifier";
		value = info.getProperty("oauthverifier", "");
		description = "The verifier code returned from the OAuth authorization URL.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "OAuthRefreshToken";
		value = info.getProperty("oauthrefreshtoken", "");
		description = "The OAuth refresh token for the corresponding OAuth access token.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "OAuthExpiresIn";
		value = info.getProperty("oauthexpiresin", "");
		description = "The lifetime in seconds of the OAuth AccessToken.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "OAuthTokenTimestamp";
		value = info.getProperty("oauthtokentimestamp", "");
		description = "The Unix epoch timestamp in milliseconds when the current Access Token was created.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "SSLServerCert";
		value = info.getProperty("sslservercert", "");
		description = "The certificate to be accepted from the server when connecting using TLS/SSL.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "FirewallType";
		// FirewallType offers four options with NONE as default; the firewall server, port, user
		// and password blocks that follow are free-form.
		value = info.getProperty("firewalltype", "NONE");
		description = "The protocol used by a proxy-based firewall.";
		choices = "NONE,TUNNEL,SOCKS4,SOCKS5".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "FirewallServer";
		value = info.getProperty("firewallserver", "");
		description = "The name or IP address of a proxy-based firewall.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "FirewallPort";
		// Port numbers are reported as text, 0 here and 80 for ProxyPort, because
		// DriverPropertyInfo values are strings.
		value = info.getProperty("firewallport", "0");
		description = "The TCP port for a proxy-based firewall.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "FirewallUser";
		value = info.getProperty("firewalluser", "");
		description = "The user name to use to authenticate with a proxy-based firewall.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "FirewallPassword";
		value = info.getProperty("firewallpassword", "");
		description = "A password used to authenticate to a proxy-based firewall.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "ProxyAutoDetect";
		// ProxyAutoDetect defaults to False with a capital F, matching connect's table.
		value = info.getProperty("proxyautodetect", "False");
		description = "This indicates whether to use the system proxy settings or not. This takes precedence over other proxy settings, so you'll need to set ProxyAutoDetect to FALSE in order use custom proxy settings.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "ProxyServer";
		value = info.getProperty("proxyserver", "");
		description = "The hostname or IP address of a proxy to route HTTP traffic through.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "ProxyPort";
		value = info.getProperty("proxyport", "80");
		description = "The TCP port the ProxyServer proxy is running on.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "ProxyAuthScheme";
		value = info.getProperty("proxyauthscheme", "BASIC");
		description = "The authentication type to use to authenticate to the ProxyServer proxy.";
		// ProxyAuthScheme offers six options with BASIC as the default.
		choices = "BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "ProxyUser";
		value = info.getProperty("proxyuser", "");
		description = "A user name to be used to authenticate to the ProxyServer proxy.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "ProxyPassword";
		value = info.getProperty("proxypassword", "");
		description = "A password to be used to authenticate to the ProxyServer proxy.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "ProxySSLType";
		value = info.getProperty("proxyssltype", "AUTO");
		description = "The SSL type to use when connecting to the ProxyServer proxy.";
		choices = "AUTO,ALWAYS,NEVER,TUNNEL".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "ProxyExceptions";
		value = info.getProperty("proxyexceptions", "");
		description = "A semicolon separated list of destination hostnames or IPs that are exempt from connecting through the ProxyServer .";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "Logfile";
		value = info.getProperty("logfile", "");
		description = "A filepath which designates the name and location of the log file.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "Verbosity";
		value = info.getProperty("verbosity", "1");
		description = "The verbosity level that determines the amount of detail included in the log file.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "LogModules";
		value = info.getProperty("logmodules", "");
		description = "Core modules to be included in the log file.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "MaxLogFileSize";
		// The size is reported as text such as 100MB; this method neither parses nor checks it.
		value = info.getProperty("maxlogfilesize", "100MB");
		description = "A string specifying the maximum size in bytes for a log file (for example, 10 MB).";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "MaxLogFileCount";
		value = info.getProperty("maxlogfilecount", "-1");
		description = "A string specifying the maximum file count of log files.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "Location";
		value = info.getProperty("location", "%APPDATA%\\CData\\SFMarketingCloud Data Provider\\Schema");
		description = "A path to the directory that contains the schema files defining tables, views, and stored procedures.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "BrowsableSchemas";
		value = info.getProperty("browsableschemas", "");
		description = "This property restricts the schemas reported to a subset of the available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "Tables";
		value = info.getProperty("tables", "");
		description = "This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "Views";
		value = info.getProperty("views", "");
		description = "Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "Schema";
		// Schema is the only required entry that also has a fixed option list, so a tool can offer
		// SOAP or REST for it.
		value = info.getProperty("schema", "SOAP");
		description = "Specify the Salesforce Marketing Cloud server version to connect with.";
		choices = "SOAP,REST".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = true;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "AutoCache";
		value = info.getProperty("autocache", "false");
		description = "Automatically caches the results of SELECT queries into a cache database specified by either CacheLocation or both of CacheConnection and CacheProvider .";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "CacheDriver";
		value = info.getProperty("cachedriver", "");
		description = "The database driver used to cache data.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "CacheConnection";
		value = info.getProperty("cacheconnection", "");
		description = "The connection string for the cache database. This property is always used in conjunction with CacheProvider . Setting both properties will override the value set for CacheLocation for caching data.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "CacheLocation";
		value = info.getProperty("cachelocation", "%APPDATA%\\CData\\SFMarketingCloud Data Provider");
		description = "Specifies the path to the cache when caching to a file.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "CacheTolerance";
		value = info.getProperty("cachetolerance", "600");
		description = "The tolerance for stale data in the cache specified in seconds when using AutoCache .";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "Offline";
		value = info.getProperty("offline", "false");
		description = "Use offline mode to get the data from the cache instead of the live source.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "CacheMetadata";
		value = info.getProperty("cachemetadata", "false");
		description = "This property determines whether or not to cache the table metadata to a file store.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "AccountId";
		value = info.getProperty("accountid", "");
		description = "The account identifier, or MID, of the target business unit.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "BatchSize";
		value = info.getProperty("batchsize", "0");
		description = "The maximum size of each batch operation to submit.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "ConnectionLifeTime";
		value = info.getProperty("connectionlifetime", "0");
		description = "The maximum lifetime of a connection in seconds. Once the time has elapsed, the connection object is disposed.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "ConnectOnOpen";
		value = info.getProperty("connectonopen", "false");
		description = "This property specifies whether to connect to the Salesforce Marketing Cloud when the connection is opened.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "DisplayChildDataExtensions";
		value = info.getProperty("displaychilddataextensions", "false");
		description = "Displays the Data Extensions of Child Accounts if set.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "Instance";
		// Eight instance options are offered, with s7 as the default, the same default connect
		// loads.
		value = info.getProperty("instance", "s7");
		description = "The instance of the Salesforce Marketing Cloud API used.";
		choices = "s1,s4,s6,s7,s8,s10,s11,s12".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "ListDataExtensions";
		value = info.getProperty("listdataextensions", "true");
		description = "A boolean determining if data extensions should be listed as tables or not.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "MaxRows";
		value = info.getProperty("maxrows", "-1");
		description = "Limits the number of rows returned when no aggregation or GROUP BY is used in the query. This takes precedence over LIMIT clauses.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "Other";
		// Other is reported with an empty default; connect gives the same key extra formatting
		// when it logs it.
		value = info.getProperty("other", "");
		description = "These hidden properties are used only in specific use cases.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "Pagesize";
		value = info.getProperty("pagesize", "-1");
		description = "The maximum number of results to return per page from Salesforce Marketing Cloud.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "PoolIdleTimeout";
		value = info.getProperty("poolidletimeout", "60");
		description = "The allowed idle time for a connection before it is closed.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "PoolMaxSize";
		value = info.getProperty("poolmaxsize", "100");
		description = "The maximum connections in the pool.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "PoolMinSize";
		value = info.getProperty("poolminsize", "1");
		description = "The minimum number of connections in the pool.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "PoolWaitTime";
		value = info.getProperty("poolwaittime", "60");
		description = "The max seconds to wait for an available connection.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "PseudoColumns";
		value = info.getProperty("pseudocolumns", "");
		description = "This property indicates whether or not to include pseudo columns as columns to the table.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "QueryAllAccounts";
		value = info.getProperty("queryallaccounts", "false");
		description = "Queries all accounts, including parent and all children, regarding an event.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "Readonly";
		value = info.getProperty("readonly", "false");
		description = "You can use this property to enforce read-only access to Salesforce Marketing Cloud from the provider.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "RTK";
		// The RTK entry reports only what info or the URL hold, never a key set through setRTK;
		// that key is added only by connect when a connection opens.
		value = info.getProperty("rtk", "").toString();
		description = "The runtime key used for licensing.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "Timeout";
		value = info.getProperty("timeout", "60");
		description = "The value in seconds until the timeout error is thrown, canceling the operation.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "TimeZone";
		value = info.getProperty("timezone", "-06:00");
		description = "The server timezone. The format should use the UTC offset, for example: +00:00.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		name = "UseConnectionPooling";
		value = info.getProperty("useconnectionpooling", "False");
		description = "This property enables connection pooling.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
		// UserDefinedViews is the last block, so it is the final entry callers see.
		name = "UserDefinedViews";
		value = info.getProperty("userdefinedviews", "");
		description = "A filepath pointing to the JSON configuration file containing your custom views.";
		choices = "".split(",");
		if (choices.length == 1){
		    choices = null;
		}
		required = false;

        if (connectionInfoCi.containsKey(name.toLowerCase())) {
            pe = (PropertyEntry) connectionInfoCi.get(name.toLowerCase());
            pe.description = description;
            pe.name = name;
            pe.required = required;
            pe.choices = choices != null && choices.length == 1 ? null : choices;
        } else {
		    pe = new PropertyEntry(name, value, required, description, choices);
        }
        properties.add(pe);
        
        List<DriverPropertyInfo> propInfos = new ArrayList<DriverPropertyInfo>();
        for (int i = 0; i < properties.size(); i++) {
            PropertyEntry entry = properties.get(i);
            String infoName = entry.name;

            // User and Password get a trailing space appended to their reported names, compared
            // ignoring case, so tools see User  and Password  as names; code looking these entries
            // up by exact name has to include the space.
            if (infoName.equalsIgnoreCase("user")){
                infoName = infoName + " ";
            }
            else if (infoName.equalsIgnoreCase("password")){
                infoName = infoName + " ";
            }
            
            propInfos.add(createPropertyInfo(infoName, entry.value, entry.required, entry.description, entry.choices));
        }
        // toArray with a zero-length array lets the list allocate a correctly sized result array.
        return propInfos.toArray(new DriverPropertyInfo[0]);
    }

    /**
     * Builds one entry per group row: column 0 is the name, 3 the value, 5 the description, 6 the
     * required flag when it reads true ignoring case, and 4 the comma-separated choices. A choices
     * column without a comma gives null, so SOAP,REST yields two options while SOAP alone yields
     * none.
     */
    private DriverPropertyInfo[] getPropertyInfos(PropertyGroup group) {
        List<DriverPropertyInfo> propInfos = new ArrayList<DriverPropertyInfo>();
        while (group.next()) {
            String choices = group.get(4);
            propInfos.add(
                createPropertyInfo(group.get(0), group.get(3),
                                   group.get(6)
                    .equalsIgnoreCase("true"), group
                    .get(5), choices.indexOf(",") > -1 ?
                    choices.split(",") : null));
        }
        // The result follows the group's row order as next() walks it.
        return propInfos
            .toArray(new DriverPropertyInfo[
                propInfos.size()]);
    }
    
    /**
     * Copies one setting from the normalized caller properties into the provider dictionary under
     * its lower-case key. A supplied value is stored as a string, except for InputStreams. A
     * missing value falls back to defaultValue, and a null default leaves the key absent.
     * Properties never holds null values, so containsKey being true guarantees the toString call
     * has an object.
     */
    private static void loadProperty (Hashtable destinationDict, String name, Properties connectionSettings, String key, String defaultValue) {
        Object valueToPut = connectionSettings.get(key);

        // CustomizedLog is copied only when present, keeping the object as supplied, and it never
        // takes a default; the key test ignores case.
        if(StringUtils.equalsIgnoreCase("CustomizedLog", key))
        {
            if (connectionSettings.containsKey(key))
                destinationDict.put(key, valueToPut);
        }
        else if (valueToPut instanceof InputStream)
        {
            destinationDict.put(key, valueToPut);
        }
        else
        {
            // For example, Timeout absent with default 60 stores timeout=60, Timeout=120 from the
            // caller stores 120 as text, and an absent pass-through name with a null default
            // stores nothing at all.
            if (connectionSettings.containsKey(key))
                destinationDict.put(key, valueToPut.toString());
            else if (defaultValue != null)
                destinationDict.put(key, defaultValue);
        }

    }

    private static void putPropertyValue(Hashtable destinationDict, String key, Object value)
    {
        // Applies the same stream-or-text rule as loadProperty but takes no default; its only
        // caller passes a value it has just stored in connProperties from info, so an object is
        // present.
        if (value instanceof InputStream)
        {
            destinationDict.put(key, value);
        }
        else
        {
            destinationDict.put(key, value.toString());
        }
    }

    /**
     * Centralizes building DriverPropertyInfo. The value, null or not, and a null choices array
     * are passed through unchanged.
     */
    private DriverPropertyInfo createPropertyInfo(String name, String value, boolean required, String description, String[] choices) {
        DriverPropertyInfo propInfo = new DriverPropertyInfo(name, null);
        propInfo.value = value;
        propInfo.required = required;
        propInfo.description = description;
        propInfo.choices = choices;
        return propInfo;
    }

    /**
     * Returning false tells JDBC callers this driver does not claim full JDBC compliance.
     */
    public boolean jdbcCompliant() {
        return false;
    }

    /**
     * This always throws the declared SQLFeatureNotSupportedException.
     */
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("Not supported yet.");
    }

    /**
     * Builds a new table on each call from ProductInfo entries read by fixed key; type only
     * decides the extras. For example type sync adds the preferred cache options and the two
     * DataSync entries and omits License, while null or any unlisted type includes License and no
     * sync entries.
     */
    public static Hashtable getInformation(String type) {
        Hashtable info = new Hashtable();
        info.put("Product", ProductInfo.get("Product"));
        info.put("Version", ProductInfo.get("Version"));
        info.put("Datasource", ProductInfo.get("Datasource"));
        info.put("NodeId", ProductInfo.get("NodeId"));
        info.put("HelpURL", ProductInfo.get("HelpURL"));
        info.put("SKU", ProductInfo.get("SKU"));
        info.put("Location", ProductInfo.get("Location"));
        info.put("Environment", ProductInfo.get("Environment"));
        info.put("EnterpriseHubVersion", ProductInfo.get("EnterpriseHubVersion"));
        info.put("AppCfg", ProductInfo.get("AppCfg"));
        info.put("MarketingCategory", ProductInfo.get("MarketingCategory"));
        info.put("RealDB", ProductInfo.get("RealDB"));

        // Add some more details, if this is a sync application
        if ("sync".equalsIgnoreCase(type)) {
            // The key is the string form of the PreferredCacheOptions constant, and the value is
            // what ValueFormatter produces for that constant.
            info.put(ConnectionProperty.PreferredCacheOptions.toString(),
                     ValueFormatter.INSTANCE
                         .format(ConnectionProperty
                             .PreferredCacheOptions));
            info.put("DataSyncVersion",
                     ProductInfo.get("DataSyncVersion"));
            info.put("DataSyncCategory",
                     ProductInfo.get("DataSyncCategory"));
        }

        // License details are omitted for cloudhub, enterprisehub and sync applications
        if ("cloudhub".equalsIgnoreCase(type)
            || "enterprisehub".equalsIgnoreCase(type)
            || "sync".equalsIgnoreCase(type)) {
        } else {
            // License is added only when type is none of cloudhub, enterprisehub or sync, compared
            // ignoring case; the empty branch above exists just to skip it for those three.
            info.put("License", ProductInfo.get("License"));
        }
        
        return info;
    }

    /**
     * Copies every row of the named group into an 18-element string array, columns 0 through 17 in
     * order. Unlike the instance getPropertyInfo it needs no URL and supplies no defaults of its
     * own.
     */
    public static List<String[]> getPropertyInfo(String name,
                                                 boolean connected) {
        List<String[]> result = new ArrayList<String[]>();
        PropertyGroup group =
            DriverProperties.getPropertyGroup(name);
        while (group.next()) {
            // A row is kept when connected is true or the row is visible; with connected false an
            // invisible row is skipped, so connected callers see every row.
            if (!(connected || group.isVisible()))
                continue;
            String[] pieces = new String[]
                {
                    group.get(0),
                    group.get(1),
                    group.get(2),
                    group.get(3),
                    group.get(4),
                    group.get(5),
                    group.get(6),
                    group.get(7),
                    group.get(8),
                    group.get(9),
                    group.get(10),
                    group.get(11),
                    group.get(12),
                    group.get(13),
                    group.get(14),
                    group.get(15),
                    group.get(16),
                    group.get(17),
                };
            // Each array is a new object, so callers may change it without affecting the group it
            // came from.
            result.add(pieces);
        }
        return result;
    }

    /**
     * Mutable holder for one reported setting: entries parsed from the URL are edited in place by
     * getPropertyInfo before each is turned into a DriverPropertyInfo. As a non-static inner
     * class, every instance keeps a reference to the driver that created it.
     */
    class PropertyEntry {
        public PropertyEntry(String name, String value, boolean required, String description, String[] choices) {
            this.name = name;
            this.value = value;
            this.required = required;
            this.description = description;
            this.choices = choices;
        }

        /**
         * Public fields are written directly by getPropertyInfo, which replaces name with the
         * display spelling and sets description, required and choices on URL entries.
         */
        public String name;
        public String value;
        public boolean required;
        public String description;
        /**
         * null means the setting has no fixed option list.
         */
        public String[] choices;
    }
}
