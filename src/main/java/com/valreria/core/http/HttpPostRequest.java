/*
 * Describes a POST that carries the given JSON string as its body, with a JSON Content-Type header
 * and fixed 5000 ms read and connect timeouts. HttpClient writes the body as UTF-8, and a null
 * body sends nothing. Headers come back as the live map.
 */
package com.valreria.core.http;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpPostRequest implements HttpRequest {

    private final URL url;
    private final Map<String, String> headers;
    private final String body;

    public HttpPostRequest(URL url, String jsonBody) {
        this.url = url;
        this.headers = new HashMap<>();
        this.headers.put("Content-Type", "application/json");
        this.body = jsonBody;
    }

    @Override
    public URL getUrl() {
        return this.url;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public int getReadTimeout() {
        return 5000;
    }

    @Override
    public int getConnectTimeout() {
        return 5000;
    }

    @Override
    public Map<String, String> getHeaders() {
        return this.headers;
    }

    @Override
    public String getBody() {
        return this.body;
    }
}
