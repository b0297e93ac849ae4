/*
 * Everything HttpClient needs to open, configure and send one request.
 */
package com.valreria.core.http;

import java.net.URL;
import java.util.Map;

public interface HttpRequest {

    URL getUrl();

    String getMethod();

    int getReadTimeout();

    int getConnectTimeout();

    Map<String, String> getHeaders();

    String getBody();

}
