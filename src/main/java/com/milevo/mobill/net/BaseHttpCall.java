/*
 * Base for one HTTP call. It collects parameters and the body type and owns an OkHttpClient; each
 * subclass's execute sends them to url and returns the response body.
 */
package com.milevo.mobill.net;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP 요청 생성
 *
 */
abstract class BaseHttpCall {

	/*
	 * Enum
	 */
	enum BodyType {
		NORMAL,
		JSON,
	}


	/*
	 * Attributes
	 */
	BodyType bodyType = BodyType.NORMAL;

	/**
	 * Each call object creates its own client.
	 */
	OkHttpClient client = new OkHttpClient();

	Map<String, Object> params = new HashMap<String, Object>();

	String url;


	/*
	 * Constructors
	 */
	BaseHttpCall() {}
	BaseHttpCall(String url) {
		this();
		this.url = url;
	}


	/*
	 * Methods
	 */
	void addParameter(String name, Object value) {
		// A repeated name replaces the earlier value, so only the last value is sent.
		params.put(name, value);
	}

	void useJsonBody() {
		bodyType = BodyType.JSON;
	}

	/**
	 * Formats response headers as "name:values" lines.
	 */
	protected static String headersToString(Map<String, List<String>> headers) {
	    // Null header names are skipped, and the values for one name are joined with no separator.
	    // For example, Accept with values a and b gives "Accept:ab" and a newline.
	    StringBuilder builder = new StringBuilder();

	    for (String key : headers.keySet()) {
	      if (key != null) {
	        builder.append(key).append(":");
	        for (String value : headers.get(key)) {
	          if (value != null) {
	            builder.append(value);
	          }
	        }
	        builder.append("\n");
	      }
	    }
	    return builder.toString();
	}


	/*
	 * Abstract methods
	 */
	abstract String execute() throws IOException;

}
