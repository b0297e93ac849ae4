/*
 * Mutable result holder that HttpClient creates reflectively through its public no-arg constructor
 * and fills through chained setters. The body stays null unless the status was 200, and the
 * message is the one from the server's status line.
 */
package com.valreria.core.http;

public class HttpResponse implements HttpResponseBuilder {


    private int statusCode;
    private String message;
    private String body;

    @Override
    public HttpResponseBuilder setStatusCode(int statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    @Override
    public HttpResponseBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public HttpResponseBuilder setBody(String body) {
        this.body = body;
        return this;
    }

    public HttpResponse() {

    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public String getBody() {
        return body;
    }
}
