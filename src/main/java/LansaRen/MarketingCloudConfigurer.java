/*
 * Fills the connection record for an OAuth REST service from the connection properties: after
 * applyDefaults it requires a bare SubDomain, builds BaseUrl and the token URL from it, picks the
 * grant type, applies the legacy-authentication rules, sets callback, page size and account, and
 * stores the token URL in tokenUrl before finishSetup. Errors are raised as ApiException with code
 * "500".
 */
package LansaRen;

public class MarketingCloudConfigurer extends OAuthConfigurerBase {
	@Override
	public void configure(RequestContext context, ConnectionProperties connPropHandler, DataRecord akey) throws ApiException {
		applyDefaults(context, connPropHandler, akey);

		// ensuring that the SubDomain property has been provided; otherwise, an exception is thrown.
		if (XmlUtils.isNullOrEmpty(connPropHandler.get("SubDomain"))){
			throw ErrorFactory.create("500", "SubDomain must be specified.", new Object[0]);	
		}

		String subDomain = connPropHandler.get("SubDomain");

		// Verify if the subDomain string starts with "https://" or ends with "marketingcloudapis.com".
		if (XmlUtils.startsWith(subDomain, "https://", true) || XmlUtils.endsWith(subDomain, "marketingcloudapis.com", true))
			throw ErrorFactory.create("500", "Invalid Subdomain: Only SUBDOMAIN from the URL is required, refer to the documentation for getting the SUBDOMAIN.", new Object[0]);	
		
		// set the BaseUrl property using the specified subdomain.
		final String baseUrl = XmlUtils.format("https://{0}.rest.marketingcloudapis.com/", subDomain);
		akey.set("BaseUrl", baseUrl);

		// set the default accessTokenUrl used during authentication.
        String accessTokenUrl = XmlUtils.format("https://{0}.auth.marketingcloudapis.com/v1/requestToken", subDomain);
        
		akey.set("SubDomain", connPropHandler.get("SubDomain")); 

		// An explicit grant type wins; otherwise Server-to-Server integration or the OAuthClient
		// scheme gives Client, Web-App gives Code, and with none of these no grant type is set
		// here.
		if (!XmlUtils.isNullOrEmpty(connPropHandler.get("oauthgranttype")))
			akey.set("oauthgranttype", XmlUtils.valueOrDefault(connPropHandler.get("oauthgranttype") , "CODE"));
        else if (XmlUtils.equalsIgnoreCase(connPropHandler.get("APIIntegrationType"), "Server-to-Server") ||
                XmlUtils.equalsIgnoreCase(connPropHandler.get("AuthScheme"), "OAuthClient"))
            akey.set("oauthgranttype", "Client");
        else if(XmlUtils.equalsIgnoreCase(connPropHandler.get("APIIntegrationType"), "Web-App"))
            akey.set("oauthgranttype", "Code");
        
		// check if UseLegacyAuthentication is set to true, if set to False treat it as a New Resource.
        if(!XmlUtils.isNullOrEmpty(connPropHandler.get("UseLegacyAuthentication"))){
            // UseLegacyAuthentication is acted on only when given: false switches the token URL to
            // the v2 endpoint, while true keeps the v1 URL and rejects the CODE grant type,
            // compared ignoring case.
            boolean useLegacyAuthentication = XmlUtils.parseBoolean(connPropHandler.get("UseLegacyAuthentication"), false);
    
            // Check if UseLegacyAuthentication flag is set to True, otherwise refer to it as a New Resource
            if (!useLegacyAuthentication) {
                if (XmlUtils.isNullOrEmpty(akey.get("SubDomain")))	
					throw ErrorFactory.create("500", "SubDomain must be specified.", new Object[0]);
                accessTokenUrl = XmlUtils.format("https://{0}.auth.marketingcloudapis.com/v2/token", akey.get("SubDomain"));
                
                if (XmlUtils.equalsIgnoreCase(akey.get("oauthgranttype"), "CODE")) {
                 	String authoriseUrl = XmlUtils.format("https://{0}.auth.marketingcloudapis.com/v2/authorize", akey.get("SubDomain"));
                }
            } 
			else if (XmlUtils.equalsIgnoreCase(akey.get("oauthgranttype"), "CODE"))
					throw ErrorFactory.create("500", "OAuth code grant type is not supported for legacy authentication. Only client credentials grant type is supported for legacy installed packages. Set OAuthGrantType to 'Client'.", new Object[0]);
			
            akey.set("UseLegacyAuthentication", XmlUtils.toBooleanString(useLegacyAuthentication));
		}

		akey.set("BaseUrl", baseUrl);
        // tokenUrl holds the v1 URL unless non-legacy authentication replaced it above.
        this.tokenUrl = accessTokenUrl;
		// When the app flag in the record parses true, the caller's callback URL is moved into
		// state and replaced by a fixed relay URL; otherwise a local default callback is set only
		// when neither the property nor the record gives one.
		if(XmlUtils.parseBoolean(akey.get("IsCDataApp"), false)){
			akey.set("UseCDataCallback", "true");
			akey.set("state", akey.get("CallbackUrl"));
			akey.set("CallbackUrl", "https://oauth.cdata.com/oauth/");
		}else if(XmlUtils.isNullOrEmpty(connPropHandler.get("CallbackUrl")) && XmlUtils.isNullOrEmpty(akey.get("CallbackURL")))
			akey.set("CallbackUrl", "https://127.0.0.1:33333");

		if (!XmlUtils.isNullOrEmpty(connPropHandler.get("PageSize")))
			akey.set("PageSize", connPropHandler.get("PageSize"));

		akey.set("AccountId", XmlUtils.valueOrDefault(connPropHandler.get("AccountId"), ""));

		// Allowed values for APIIntegrationType are registered after setup finishes.
		finishSetup();
		registerAllowedValues("APIIntegrationType", true, "Server-to-Server,Web-App");
	}
}
