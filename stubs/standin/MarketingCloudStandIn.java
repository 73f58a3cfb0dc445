// Stand-in for the Salesforce Marketing Cloud API, for tests and tries: an HTTPS server on this machine.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The token endpoints on {sub}.auth, the SOAP endpoint on {sub}.soap and the REST endpoints on {sub}.rest
 * (RestEndpoint, with the data of stubs/marketingcloud-rest.json), over HTTPS on 127.0.0.1,
 * port 443 unless the standin.port property or main's argument says otherwise, with the data of
 * stubs/marketingcloud.json (or the standin.data property).
 */
public final class MarketingCloudStandIn {

    /** A token's or a signed-in user's business unit, and until when it holds. */
    record Session(String accountId, long expiresAt) {
    }

    private static MarketingCloudStandIn running;

    final StandInData data;
    private final Map<String, Session> tokens = new ConcurrentHashMap<>();
    /** Issued authorization codes with their redirect URIs. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final HttpsServer server;
    private final SoapEndpoint soap;
    private final RestEndpoint rest;

    private MarketingCloudStandIn(int port) throws Exception {
        data = new StandInData(Path.of(System.getProperty("standin.data", "stubs/marketingcloud.json")));
        soap = new SoapEndpoint(this);
        rest = new RestEndpoint(this);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext(data.subdomain)));
        server.createContext("/", this::route);
        server.start();
    }

    public static void start() throws Exception {
        start(Integer.getInteger("standin.port", 443));
    }

    /** Starts the stand-in, unless it already runs in this JVM. */
    public static synchronized void start(int port) throws Exception {
        if (running == null) {
            running = new MarketingCloudStandIn(port);
        }
    }

    /** Stops it; its tokens are forgotten. */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 443));
        System.out.println("Marketing Cloud stand-in listening on 127.0.0.1:" + running.server.getAddress().getPort()
                + " for " + running.data.subdomain + ".auth|soap|rest.marketingcloudapis.com");
    }

    /** A key and self-signed certificate for the stand-in's host names, made by the JDK's keytool. */
    private static SSLContext selfSignedContext(String subdomain) throws Exception {
        Path dir = Files.createTempDirectory("standin");
        Path store = dir.resolve("standin.p12");
        String password = UUID.randomUUID().toString();
        try {
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                    "-dname", "CN=" + subdomain + ".soap.marketingcloudapis.com", "-ext", "SAN=dns:" + subdomain
                    + ".auth.marketingcloudapis.com,dns:" + subdomain + ".soap.marketingcloudapis.com,dns:" + subdomain
                    + ".rest.marketingcloudapis.com", "-storetype", "PKCS12", "-keystore", store.toString(),
                    "-storepass", password, "-keypass", password).redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                keys.load(in, password.toCharArray());
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } finally {
            Files.deleteIfExists(store);
            Files.delete(dir);
        }
    }

    /** Sends each request to the endpoint of its host and path. */
    private void route(HttpExchange exchange) throws IOException {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (host.equalsIgnoreCase(data.subdomain + ".auth.marketingcloudapis.com")) {
                if (method.equals("POST") && (path.equals("/v2/token") || path.equals("/v1/requestToken"))) {
                    token(exchange, path.equals("/v2/token"));
                    return;
                } else if (method.equals("GET") && path.equals("/v2/authorize")) {
                    authorize(exchange);
                    return;
                }
            } else if (host.equalsIgnoreCase(data.subdomain + ".soap.marketingcloudapis.com")
                    && method.equals("POST") && path.equalsIgnoreCase("/Service.asmx")) {
                soap.handle(exchange);
                return;
            } else if (host.equalsIgnoreCase(data.subdomain + ".rest.marketingcloudapis.com")) {
                rest.handle(exchange);
                return;
            }
            send(exchange, 404, "application/json", new JSONObject().put("message", "Not Found").toString());
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json", new JSONObject().put("message", String.valueOf(e)).toString());
        } finally {
            exchange.close();
        }
    }

    /** v2: grant_type, client_id, client_secret, account_id, code, redirect_uri; v1: clientId, clientSecret. */
    private void token(HttpExchange exchange, boolean v2) throws IOException {
        JSONObject body;
        try {
            body = readParameters(exchange);
        } catch (JSONException e) {
            sendError(exchange, 400, "invalid_request", "The request body is not valid JSON.");
            return;
        }
        // Any scope parameter is ignored in this stub: every token it issues opens all of its
        // endpoints, whereas the service limits a token to the scopes it was granted.
        String clientId = body.optString(v2 ? "client_id" : "clientId");
        String secret = body.optString(v2 ? "client_secret" : "clientSecret");
        String grant = v2 ? body.optString("grant_type") : "client_credentials";
        String accountId = body.optString("account_id");
        accountId = accountId.isEmpty() ? data.client.getString("accountId") : accountId;
        // Only these two grants are accepted, so a refresh_token grant gets unsupported_grant_type
        // here, although the service's v2 token endpoint accepts it.
        if (!grant.equals("client_credentials") && !grant.equals("authorization_code")) {
            sendError(exchange, 400, "unsupported_grant_type", "Use client_credentials or authorization_code.");
        } else if (!clientId.equals(data.client.getString("clientId")) || !secret.equals(data.client.getString("clientSecret"))) {
            sendError(exchange, 401, "invalid_client", "Client authentication failed. Check the client id and secret.");
        } else if (grant.equals("authorization_code")
                && !body.optString("redirect_uri").equals(codes.remove(body.optString("code")))) {
            sendError(exchange, 400, "invalid_grant", "The authorization code is invalid, used or for another redirect_uri.");
        } else if (!data.enterpriseAccounts(accountId).contains(accountId)) {
            sendError(exchange, 401, "unauthorized_client", "The account_id " + accountId + " is not a business unit of this package.");
        } else {
            String token = UUID.randomUUID().toString().replace("-", "");
            int lifetime = v2 ? 1080 : 3600;
            tokens.put(token, new Session(accountId, System.currentTimeMillis() + lifetime * 1000L));
            // The v2 answer carries no scope and, for authorization_code, no refresh_token, both
            // of which the service's token answer includes.
            JSONObject answer = v2
                    ? new JSONObject().put("access_token", token).put("token_type", "Bearer").put("expires_in", lifetime)
                            .put("rest_instance_url", "https://" + data.subdomain + ".rest.marketingcloudapis.com/")
                            .put("soap_instance_url", "https://" + data.subdomain + ".soap.marketingcloudapis.com/")
                    : new JSONObject().put("accessToken", token).put("expiresIn", lifetime);
            send(exchange, 200, "application/json", answer.toString());
        }
    }

    /** The user's sign-in is taken as given: the browser goes back to redirect_uri with a new code. */
    private void authorize(HttpExchange exchange) throws IOException {
        JSONObject query = formParameters(exchange.getRequestURI().getRawQuery());
        String redirect = query.optString("redirect_uri");
        if (!query.optString("client_id").equals(data.client.getString("clientId")) || redirect.isEmpty()) {
            sendError(exchange, 400, "invalid_request", "Unknown client_id or missing redirect_uri.");
            return;
        }
        String code = UUID.randomUUID().toString();
        codes.put(code, redirect);
        exchange.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                + (query.has("state") ? "&state=" + URLEncoder.encode(query.getString("state"), StandardCharsets.UTF_8) : ""));
        send(exchange, 302, "text/plain", "");
    }

    /** The session of a token it issued that has not expired, else null. */
    Session session(String token) {
        Session session = token == null ? null : tokens.get(token.trim());
        return session == null || session.expiresAt() < System.currentTimeMillis() ? null : session;
    }

    private static JSONObject readParameters(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        return type.contains("x-www-form-urlencoded") ? formParameters(body) : new JSONObject(body);
    }

    static JSONObject formParameters(String encoded) {
        JSONObject parameters = new JSONObject();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] parts = pair.split("=", 2);
            parameters.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return parameters;
    }

    private static void sendError(HttpExchange exchange, int status, String error, String description) throws IOException {
        send(exchange, status, "application/json",
                new JSONObject().put("error", error).put("error_description", description).toString());
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
