/*
 * Setters HttpClient calls, in a chain, to fill a response object.
 */
package com.valreria.core.http;

public interface HttpResponseBuilder {

    HttpResponseBuilder setStatusCode(int statusCode);

    HttpResponseBuilder setMessage(String message);

    HttpResponseBuilder setBody(String body);

}
