/*
 * Sends a form-encoded POST over HttpURLConnection and returns the reply body, optionally through
 * an HTTP proxy with Basic credentials. Each connection is registered with the shared
 * ClientContext, so the context's release can disconnect it later. Failures become ApiExceptions
 * coded by HTTP status, or as rsb:http for I/O errors.
 */
package LansaRen;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Sends an ApiClient's HTTP requests, through the proxy a call's settings name.
 */
public class ClientTransport {
    private final ClientContext context;

    public ClientTransport(ClientContext context) {
        this.context = context;
    }

    /**
     * Posts the form-encoded body to the URL and returns the reply; a reply with an error status
     * raises an ApiException under that status.
     */
    public byte[] post(String url, String body, EvalContext.Settings settings) throws ApiException {
        try {
            // An empty proxyServer means a direct connection; XmlUtils.toInt is given 80 as the
            // default port.
            Proxy proxy = StringUtils.isEmpty(settings.proxyServer) ? Proxy.NO_PROXY
                    : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(settings.proxyServer, XmlUtils.toInt(settings.proxyPort, 80)));
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
            // The connection is tracked before any I/O, so release can still disconnect it when
            // the request fails midway.
            context.track(connection);
            if (!StringUtils.isEmpty(settings.proxyUser)) {
                // The credentials are user:password in UTF-8, then Base64-encoded; a null password
                // counts as empty, so user u gives "u:" before encoding.
                connection.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(
                        (settings.proxyUser + ":" + XmlUtils.valueOrDefault(settings.proxyPassword, "")).getBytes(StandardCharsets.UTF_8)));
            }
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Any 4xx or 5xx status is raised with the status number as its code before the body
            // is read, instead of surfacing as the IOException getInputStream would raise, which
            // would be reported as rsb:http.
            if (status >= 400) {
                throw new ApiException(String.valueOf(status), "The server answered " + status + ": " + connection.getResponseMessage());
            }
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            // Any I/O failure, including a malformed URL, is reported under the rsb:http code.
            throw new ApiException("rsb:http", "The request to " + url + " failed:" + ErrorText.describe(e));
        }
    }
}
