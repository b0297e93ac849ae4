package com.milevo.mobill.net;

/**
 * HTTP methods a request can name. GET goes through OkHttpRequest, every other method through
 * UrlConnectionRequest (see RequestFactory).
 */
public enum HttpMethod {
	GET,
	POST
}
