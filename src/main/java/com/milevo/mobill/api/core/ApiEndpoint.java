/*
 * Each constant pairs an HTTP method with a relative path. Paths that contain %s are templates
 * that need one value filled in before use.
 */
package com.milevo.mobill.api.core;

import com.milevo.mobill.net.HttpMethod;

enum ApiEndpoint
{
    RESERVE(HttpMethod.POST, "/reserve/%s"),
    VERIFY(HttpMethod.POST, "/verify/%s"),
    MULTIPLE_VERIFY(HttpMethod.POST, "/verify/payments/%s"),
    QUERY_PURCHASES(HttpMethod.POST, "/consumable/list"),
    CONSUME(HttpMethod.POST, "/inapp/v1/consume"),
    QUERY_ITEMS(HttpMethod.GET, "/item/list/%s"),
    LOG(HttpMethod.POST, "/nelo/receive");

    private HttpMethod method;
    private String path;

    ApiEndpoint(HttpMethod method, String path)
    {
        this.method = method;
        this.path = path;
    }

    /**
     * Returns the raw template, so a caller must substitute any %s placeholder itself.
     */
    String getPath()
    {
        return path;
    }
}
