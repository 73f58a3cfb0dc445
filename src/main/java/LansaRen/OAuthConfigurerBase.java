package LansaRen;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets up a connection's OAuth: a subclass works out the token URL and the grant type from the
 * settings, then finishSetup gets the access token into the key. An OAuthAccessToken given in the
 * settings is used as it is, and AuthScheme=Basic needs none.
 */
public abstract class OAuthConfigurerBase {
    private static final String[] OAUTH_SETTINGS = {"OAuthClientId", "OAuthClientSecret", "OAuthAccessToken", "OAuthVerifier", "CallbackURL", "Scope", "AuthScheme"};
    protected String tokenUrl;
    private ConnectionProperties settings;
    private DataRecord key;

    public abstract void configure(RequestContext context, ConnectionProperties settings, DataRecord key) throws ApiException;

    /**
     * Copies the OAuth settings given into the key.
     */
    protected void applyDefaults(RequestContext context, ConnectionProperties settings, DataRecord key) {
        this.settings = settings;
        this.key = key;
        for (String name : OAUTH_SETTINGS) {
            if (!StringUtils.isEmpty(settings.get(name))) {
                key.setValue(name, settings.get(name));
            }
        }
    }

    /**
     * Requests the access token from the token URL: the legacy endpoint takes clientId and
     * clientSecret; the other one the client credentials grant, or the code grant with the code
     * in OAuthVerifier. A refused request is an error with the server's message. The token's
     * lifetime (OAuthExpiresIn, seconds) and when it was issued (OAuthTokenTimestamp) go into the
     * key too.
     */
    protected void finishSetup() throws ApiException {
        if (!StringUtils.isEmpty(key.getValue("OAuthAccessToken")) || "Basic".equalsIgnoreCase(key.getValue("AuthScheme"))) {
            return;
        }
        boolean legacy = StringUtils.toBoolean(key.getValue("UseLegacyAuthentication"), false);
        JSONObject request = new JSONObject();
        if (legacy) {
            request.put("clientId", key.getValue("OAuthClientId")).put("clientSecret", key.getValue("OAuthClientSecret"));
        } else {
            boolean code = "code".equalsIgnoreCase(key.getValue("oauthgranttype"));
            request.put("grant_type", code ? "authorization_code" : "client_credentials")
                .put("client_id", key.getValue("OAuthClientId")).put("client_secret", key.getValue("OAuthClientSecret"));
            if (code) {
                if (StringUtils.isEmpty(key.getValue("OAuthVerifier"))) {
                    throw ErrorFactory.create("500", "The OAuth code grant needs OAuthVerifier, the code the authorization URL returned, or an OAuthAccessToken.");
                }
                request.put("code", key.getValue("OAuthVerifier")).put("redirect_uri", key.getValue("CallbackURL"));
            }
            if (!StringUtils.isEmpty(key.getValue("AccountId"))) {
                request.put("account_id", key.getValue("AccountId"));
            }
            if (!StringUtils.isEmpty(key.getValue("Scope"))) {
                request.put("scope", key.getValue("Scope"));
            }
        }
        ConnectionUtils.Reply reply = ConnectionUtils.post(tokenUrl, "application/json", null, request.toString(), settings);
        try {
            JSONObject answer = new JSONObject(reply.body());
            if (reply.status() >= 400) {
                throw new ApiException(String.valueOf(reply.status()), "Token request refused: "
                    + answer.optString("error_description", answer.optString("message", answer.optString("error", reply.body()))));
            }
            key.setValue("OAuthAccessToken", answer.getString(legacy ? "accessToken" : "access_token"));
            key.setValue("OAuthExpiresIn", answer.optString(legacy ? "expiresIn" : "expires_in"));
            key.setValue("OAuthTokenTimestamp", String.valueOf(System.currentTimeMillis()));
        } catch (JSONException e) {
            throw new ApiException(String.valueOf(reply.status()), "Unexpected token reply (HTTP " + reply.status() + "): " + reply.body());
        }
    }

    /**
     * A setting that is given must be one of the comma-separated values (compared without case
     * when ignoreCase is set).
     */
    protected void registerAllowedValues(String name, boolean ignoreCase, String values) throws ApiException {
        String value = settings.get(name);
        if (StringUtils.isEmpty(value)) {
            return;
        }
        for (String allowed : values.split(",")) {
            if (ignoreCase ? allowed.equalsIgnoreCase(value) : allowed.equals(value)) {
                return;
            }
        }
        throw ErrorFactory.create("500", "Invalid value '{0}' for {1}: use one of {2}.", value, name, values);
    }
}
