package LansaRen;

/**
 * The HTTP exchange a script call is served for, when a host serves calls over HTTP: the request's
 * method, headers, path and URL, and the response's error status.
 */
public interface WebExchange {
    String getMethod();

    String getHeader(String name);

    /**
     * The request's path, without its query string.
     */
    String getPath();

    /**
     * The request's URL, without its query string.
     */
    String getBaseUrl();

    void sendError(int status, String message) throws java.io.IOException;
}
