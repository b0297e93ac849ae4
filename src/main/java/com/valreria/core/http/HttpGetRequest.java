/*
 * Describes a bodyless GET with a JSON Content-Type header and fixed 5000 ms read and connect
 * timeouts. HttpClient opens no output stream for it because getBody returns null. getHeaders
 * returns the live map, so entries added to it are sent.
 */
package com.valreria.core.http;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpGetRequest implements HttpRequest {


    private final URL url;
    private final Map<String, String> headers;

    public HttpGetRequest(URL url) {
        this.url = url;
        this.headers = new HashMap<>();
        this.headers.put("Content-Type", "application/json");
    }



    @Override
    public URL getUrl() {
        return this.url;
    }

    @Override
    public String getMethod() {
        return "GET";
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
        return null;
    }
}
