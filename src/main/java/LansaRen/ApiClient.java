package LansaRen;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Client for running calls against the configured server.
 */
public class ApiClient
{
  /**
   * Indicates whether to use native caller (from Java Service Wrapper class) or implemented one.
   */
  public static boolean useNativeJavaCaller = false;
 
  public static String valueB = "";
  public static String valueC = "";
  public static String valueD = "";
  public static String valueE = "";
  public static String valueF = "";
  public static String valueG = "";
  public static String valueH = "";
  public static String valueI = "";
  public static String valueJ = "";
  
  //Indicates to plugin if it should parse the queryparamters for POST request or not
  public static boolean parseQuerystringForPost = true;
  
  private static Set pendingSet = null;
  
  private File[] tempFiles = null;  
    
  /**
   * Platform used for the calls.
   */
  public static String platform = "Java";  
    
  /**
   * A path to the configuration file.
   */
  private String configPath = null;
  
  /**
   * Server URL to connect to.
   */
  private String serverUrl = null;
  
  /**
   * The wrapped transport instance used.
   */
  private ClientTransport transport = null;
  
  /**
   * The wrapped context instance used.
   */
  private ClientContext context = null;
  
  /**
   * The serial number value.
   */
  private String serialNumber = "INVALID_UNDEFINED_SNO";
  private int retryCount = 0;
  
  private Connector connector = null;
  
  //
  // Registry, handlers and their parameters.
  //
  private static Hashtable registry = new Hashtable();  
  /**
   * handlers and handlerParams are read by the same index. indexOfHandler's result is used to look
   * up getHandlerParams.
   */
  private static Vector handlers = new Vector();
  private static Vector handlerParams = new Vector();
  private static Vector handlerList = new Vector();
  
  
  /**
   * Main constructor.
   * 
   * @param configPath a path to the configuration file to load client information from.
   * @param serverUrl a URL of server to connect to.
   */
  public ApiClient( String configPath, String serverUrl ) throws ApiException
  {
    // A null path is stored as "", so ConfigFile always receives a non-null path.
    if( configPath == null )
    {
      this.configPath = "";
    }
    else
    {
      this.configPath = configPath;  
    }
    
    this.serverUrl = serverUrl;
    
    ConfigFile conf = new ConfigFile( this.configPath );
    
    this.context = new ClientContext( this );
    this.transport = new ClientTransport(this.context);
    connector = new HttpConnector(this.serverUrl,this.transport);
  
    // The config file value is passed first and the default second. The result is written to a
    // static field, so the most recently constructed client sets it for every instance.
    String useJavaCaller = XmlUtils.coalesce(conf.get("use_native_java_caller"), DefaultSettings.get("use_native_java_caller"));
    
    useNativeJavaCaller = "true".equalsIgnoreCase( useJavaCaller );
    
    String platformOverride = XmlUtils.coalesce(conf.get("platform"), DefaultSettings.get("platform"));
    if (platformOverride != null)
    {
        // This runs after the use_native_java_caller setting, so google_app_engine forces the
        // native caller whatever that setting says.
        if (platformOverride.equalsIgnoreCase("google_app_engine"))
            useNativeJavaCaller = true;
            
        // The static platform is replaced with the configured text exactly as given, including its
        // case.
        platform = platformOverride;
    }
    
      String useManagedSecurity = XmlUtils.coalesce(conf.get("use_managed_security_api"), DefaultSettings.get("use_managed_security_api"));
      if(!XmlUtils.isEmpty(useManagedSecurity))
      {
        XmlParserWrapper parser = new XmlParserWrapper();
        parser.getAttribute("UseManagedSecurityAPI="+useManagedSecurity);
        if(!XmlUtils.toBoolean(parser.getAttribute("UseManagedSecurityAPI"), false))
        {
          parser.setLevel(1);
        }
      }

    String parseQueryStringPost = XmlUtils.coalesce(conf.get("parse_querystring_for_post_request"), DefaultSettings.get("parse_querystring_for_post_request"));
    // When the value is empty, the previous static setting is kept. Otherwise parseBoolean falls
    // back to true.
    if(!XmlUtils.isEmpty(parseQueryStringPost))
    {
      parseQuerystringForPost = XmlUtils.parseBoolean(parseQueryStringPost, true);
    }
  }
  
  public Connector getConnector()
  {
    return connector;
  }
  
  /**
   * Gets a path to the configuration file.
   * 
   * @return A path to the configuration file.
   */
  public String getConfigPath()
  {
    return configPath;
  }  
  
  public ClientTransport getTransport()
  {
    return this.transport;
  }
  
  /**
   * Gets the wrapped context instance.
   * 
   * @return The wrapped context instance.
   */
  public ClientContext getContext()
  {
    return context;
  }  
  
  /**
   * Starts eval process by converting the wrappers into unwrapped instances with 
   * respect to the reply mode indicated.
   * 
   * @param command The command script object.
   * @param output The main output object.
   * @param error The main error / warning messages object.
   * @param g The globals instance.
   * @param replyMode The reply mode.
   * @return The current request context.
   */
  public RequestContext startCall( CommandScript command,
                                   OutputStream output,
                                   OutputStream error,
                                   Globals g,
                                   int replyMode )
  {
    EvalContext evalContext = new EvalContext( this, command, output, error, g, replyMode);
    
    ConnectionInfo connection = Connections.current();
    // Request metadata and HTTP variables are set only for a current connection that has a
    // request, and only when replyMode is not 8.
    if(connection != null && connection.getRequest() != null && replyMode != 8)
    {
        applyRequestMetadata(evalContext);
        
        String rawHttpMethod = connection.getRequest().getMethod().toLowerCase();
        String methodHeader = connection.getRequest().getHeader("X-HTTP-Method");
        // X-HTTP-Method replaces the method only for POST requests. Either way, the value is
        // stored lowercase.
        if (rawHttpMethod.equalsIgnoreCase("post") && methodHeader != null)
        {
            evalContext.getVariables().put("data:httpmethod", methodHeader.toLowerCase());
        }
        else
        {
            evalContext.getVariables().put("data:httpmethod", rawHttpMethod.toLowerCase());
        }
        
        String uaHeader = connection.getRequest().getHeader("User-Agent");
        if (uaHeader != null)
            evalContext.getVariables().put("data:useragent", uaHeader.toLowerCase());
    }
    
    evalContext.settings.serverUrl = serverUrl;
    
    // The config file is read again on every call. Each proxy setting is overwritten only when its
    // key is present, so absent keys keep the context's existing value.
    ConfigFile conf = new ConfigFile( configPath );
    String wan_proxy_host = conf.get("proxy_server");
    if( wan_proxy_host != null )
    {
        evalContext.settings.proxyServer = wan_proxy_host;
    }
    
    String wan_proxy_port = conf.get("proxy_port");
    if( wan_proxy_port != null )
    {
        evalContext.settings.proxyPort = wan_proxy_port;
    }
    
    String wan_proxy_user = conf.get("proxy_user");
    if( wan_proxy_user != null )
    {
        evalContext.settings.proxyUser = wan_proxy_user;
    }
    
    String wan_proxy_pass = conf.get("proxy_password");
    if( wan_proxy_pass != null )
    {
        evalContext.settings.proxyPassword = wan_proxy_pass;
    }
    
    String wan_proxy_ssl = conf.get("proxy_ssl");
    if( wan_proxy_ssl != null )
    {
        evalContext.settings.proxySsl = wan_proxy_ssl; 
    }
    
    String wan_proxy_authscheme = conf.get("proxy_authscheme");
    if( wan_proxy_authscheme != null )
    {
        evalContext.settings.proxyAuthScheme = wan_proxy_authscheme;
    }
    
    String wan_proxy_auto = conf.get("proxy_auto");
    if( wan_proxy_auto != null )
    {
        evalContext.settings.proxyAuto = wan_proxy_auto;
    }
    
    String ssl_enabled_protocol = conf.get("ssl_enabled_protocols");
    if( ssl_enabled_protocol != null )
    {
        evalContext.settings.sslProtocols = ColumnLookup.parseList( ssl_enabled_protocol );
    }

    evalContext.settings.configPath = configPath;
    evalContext.settings.serialNumber = serialNumber;
    
    // Create start context instance.
    return new EvalRequestContext( evalContext );
  }
  
  /**
   * This is called from both startCall and addInputParameters. Repeated calls write the same
   * rss:link and requestPath values again.
   */
  private static void applyRequestMetadata(EvalContext ctx)
  {
      //simple helpers to setup request-derived metadata
      String requestPath = ColumnLookup.getRequestPath(ctx.getRequestInfo());
      ctx.getScope("_meta").put("rss:link", ColumnLookup.getBaseUrl() + "?@html");
      ctx.settings.requestPath = requestPath;   
  }
  
  /**
   * Adds the required input parameters to eval context to be processed during the dispatch.
   *
   * @param eval The eval context to add the parameters to.
   * @param params A set of the parameters to set.
   * @throws ApiException
   */
  public static void addInputParameters( EvalContext eval, Map params ) throws ApiException
  {
    // Get input or create it if absent.
    ScopeData input = eval.getScope( "_input" );
    // Set the default implicit parameter - *.
    input.declare( "*" );
    // If specified set the request parameters if any.
    if( params != null )
    {
      Enumeration keys = Collections.enumeration( params.keySet() );
      while( keys.hasMoreElements() )
      {
        String key = ( String )keys.nextElement();
        
        Object value = MapAccess.get( params, key );
        
        // Keys that ColumnLookup does not find are normalized. Known keys are kept exactly as
        // given.
        if ( ColumnLookup.find( key ) == null )
        {
          key = XmlUtils.normalizeName( key );
        }
        
        // String values are added once. Each element of a List is added under key + "#", and the
        // elements must be Strings or the cast throws. Streams are registered as "stream:" + key.
        // Values of any other type are skipped.
        if( value instanceof String )
        {
          input.add( key, (String)value );
        }
        else if( value instanceof List )
        {
          Iterator listData = ((List)value).iterator();
          while( listData.hasNext() )
          {
            input.add( key + "#", (String)listData.next() );
          }
        }
        else if( value instanceof InputStream )
        {
          eval.addStream( "stream:" + key, (InputStream)value );
        }
        else if ( value instanceof OutputStream )
        {
          eval.addStream( "stream:" + key,  (OutputStream)value );          
        }
      }
    }
    
    //translate this to environment
    eval.applyInput();
    
    // Metadata is applied after applyInput has moved the input into the environment.
    applyRequestMetadata(eval);
  }  
  
  /**
   * A public method to release resources from this instance. It is important 
   * to call this method by the owner of this instances as soon as object is not
   * required to release all "unmanaged" resources it may have. 
   */
  public void releaseResources()
  {
      
    
    // A second call does nothing, because context is already null. Afterwards getContext and
    // getTransport return null, while the connector is kept.
    if( context != null )
    {
      context.release();
    }
    
    context = null;
    transport = null;
  }  
  
  /**
   * A finalize block for this class. Ensures, that any unreleased resources are 
   * released when instance is disposed.
   */
  @Override
  public void finalize() throws Throwable
  {
    releaseResources();
    super.finalize();
  }
  
  //
  // Returns reference to the registry.
  //
  public static Hashtable getRegistry()
  {
    return registry;
  }  
  
  //
  // Returns index of the registered handler matching supplied one.
  //
  public static int indexOfHandler( RequestHandler wanted )
  {
    int index = -1;
    
    // Matching is by exact runtime class, not by equals. The loop does not stop at the first
    // match, so the last match wins, and -1 means none. A null wanted throws.
    for( int i = 0; i < handlers.size(); i++ )
    {
      RequestHandler handler = (RequestHandler)handlers.get( i );
      
      if( wanted.getClass() == handler.getClass() )
      {
        index = i;
      }
    }
    
    return index;
  }
  
  //
  // Returns parameters mapped to the handler (or empty if none).
  //
  public static DataRecord[] getHandlerParams( int index )
  {
    DataRecord[] mapped = null;
    
    // Index -1 gives null, not an empty array. Only a stored null entry is turned into an empty
    // array.
    if( index != -1 )
    {
      mapped = (DataRecord[])handlerParams.get( index );
      
      if( mapped == null )
      {
        mapped = new DataRecord[] {};
      }
    }
    
    return mapped;
  }
  
  //
  // Sets handler at specified position.
  //
  public static void setHandlerAt( DataRecord di, int index )
  {
    // The index must already exist in handlerList, because Vector.set does not grow the vector.
    handlerList.set( index, di );
  }
  
  
}
