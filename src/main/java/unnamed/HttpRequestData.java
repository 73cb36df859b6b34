/*
 * Immutable holder for one HTTP request's url, name, body and header map. The constructor takes
 * name second, before body, so argument order differs from field order.
 */
package unnamed;

import java.util.Map;

public final class HttpRequestData {
    public final String url;
    public final String body;
    public final Map<String, String> headers;
    public final String name;

    public HttpRequestData(String url, String name, String body, Map<String, String> headers) {
        this.name=name;
        this.url = url;
        this.body = body;
        this.headers = headers;
    }
}
