package com.milevo.mobill.net;

import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What to send: url, method, parameters and whether the body is JSON. Built by a RequestRunner from
 * an AbstractRequest.Builder.
 */
public class AbstractRequest {

	/*
	 * Attributes
	 */
	private String url;
	private HttpMethod method;
	private Map<String, Object> parameters;
	private boolean jsonBody;


	/*
	 * Constructors
	 */
	AbstractRequest(Builder builder) {
		this.url = builder.url;
		this.method = builder.method;
		this.parameters = builder.parameters;
		this.jsonBody = builder.jsonBody;
	}


	/*
	 * Methods
	 */
	public String getUrl() {
		return url;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public boolean enableJsonBody() {
		return jsonBody;
	}


	public static class Builder {

		/*
		 * Attributes
		 */
		private String url;
		private HttpMethod method;
		private Map<String, Object> parameters = new HashMap<String, Object>();
		private boolean jsonBody = false;


		/*
		 * Constructors
		 */
		public Builder(String url) {
			this.url = url;
		}


		/*
		 * Methods
		 */
		public Builder method(HttpMethod method) {
			this.method = method;
			return this;
		}

		public Builder enableJsonBody(Boolean enable) {
			this.jsonBody = enable;
			return this;
		}

		/**
		 * Adds every key of the object as a parameter. A nested JSONObject or JSONArray is kept as
		 * a Gson JsonElement, so the Gson-written JSON body carries it as the same JSON.
		 */
		public Builder params(JSONObject params) {
			Iterator<String> keys = params.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = params.opt(key);
				if (value instanceof JSONObject || value instanceof JSONArray) {
					value = JsonParser.parseString(value.toString());
				}
				parameters.put(key, value);
			}
			return this;
		}

		public Builder addParameter(String name, Object value) {
			parameters.put(name, value);
			return this;
		}
	}

}
