package LansaRen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Connection helpers for the driver: connection strings, errors, and the HTTPS posts the API calls
 * are made with.
 */
public class ConnectionUtils {
    /**
     * The status and text of an HTTP reply.
     */
    public record Reply(int status, String body) {
    }

    /**
     * The settings part of a URL, without the blanks around it.
     */
    public static String cleanConnectionString(String settings) {
        return settings.trim();
    }

    public static SQLException createException(String message) {
        return new SQLException(message);
    }

    /**
     * Posts the body and returns the reply, whatever its status. SSLServerCert "*" accepts any
     * server certificate; otherwise the JVM's trusted certificates decide. Timeout is in seconds.
     */
    public static Reply post(String url, String contentType, String soapAction, String body, ConnectionProperties settings) throws ApiException {
        return send("POST", url, contentType, soapAction == null ? Map.of() : Map.of("SOAPAction", soapAction), body, settings);
    }

    /**
     * As post, with the method and request headers given; a null body sends none.
     */
    public static Reply send(String method, String url, String contentType, Map<String, String> headers, String body, ConnectionProperties settings) throws ApiException {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            if ("*".equals(settings.get("SSLServerCert")) && http instanceof HttpsURLConnection) {
                ((HttpsURLConnection) http).setSSLSocketFactory(acceptAnyCertificate().getSocketFactory());
                ((HttpsURLConnection) http).setHostnameVerifier((host, session) -> true);
            }
            int timeout = 1000 * StringUtils.parseInt(settings.get("Timeout"), 60);
            http.setConnectTimeout(timeout);
            http.setReadTimeout(timeout);
            http.setRequestMethod(method);
            http.setRequestProperty("Content-Type", contentType);
            headers.forEach(http::setRequestProperty);
            if (body != null) {
                http.setDoOutput(true);
                try (OutputStream out = http.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = http.getResponseCode();
            InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(reply);
                in.close();
            }
            return new Reply(status, reply.toString(StandardCharsets.UTF_8));
        } catch (IOException | GeneralSecurityException e) {
            throw ErrorFactory.create("500", "Unable to reach {0}: {1}", url, ExceptionFormatter.format(e));
        }
    }

    private static SSLContext acceptAnyCertificate() throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        return context;
    }
}
