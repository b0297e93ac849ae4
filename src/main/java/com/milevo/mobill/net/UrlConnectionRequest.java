/*
 * Sends a POST through an HttpURLConnection opened by the OkHttpClient, encoding the collected
 * parameters as a URL-encoded form or as JSON. It returns the response body as a string for status
 * 200 or 201. Any other status becomes an IOException whose message holds the status line, the
 * headers and the error body.
 */
package com.milevo.mobill.net;

import com.google.gson.Gson;
import com.milevo.mobill.util.CodecUtils;
import com.milevo.mobill.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * UrlConnection 기반 POST 요청 구현체.
 *
 */
class UrlConnectionRequest extends BaseHttpCall {

	/*
	 * Constructors
	 */
	UrlConnectionRequest(String url) {
		super(url);
	}


	/*
	 * Overridden methods
	 */
	@Override
	String execute() throws IOException {
		InputStream in = null;
		OutputStream out = null;
		String result;
		long startTime = System.currentTimeMillis();
		HttpURLConnection connection = client.open(new URL(url));

		// Content-Type follows bodyType and must be set before the output stream is opened, while
		// the connection can still take request properties.
		if (bodyType.equals(BodyType.NORMAL))
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		else
			connection.setRequestProperty("Content-Type", "application/json");
		try {
			connection.setRequestMethod(HttpMethod.POST.name());

			out = connection.getOutputStream();
			// The body is written and closed before getResponseCode, which then waits for the
			// server's status.
			out.write(encodeBody());
			out.close();

			int responseCode = connection.getResponseCode();
			// The measured time covers opening the connection, writing the body and waiting for
			// the status, but not reading the response body.
			long gapTime = System.currentTimeMillis() - startTime;
			Logger.d("------------------------------ HTTP Request -------------------------------------------------------");
			Logger.d("URL: %s", url);
			Logger.d("Method: %s", HttpMethod.POST.name());
			// The body is encoded a second time here only for the log.
			Logger.d("[RequestBody]\n%s", new String(encodeBody(), "utf-8"));
			Logger.d("---------------------------------------------------------------------------------------------------");

			// Only 200 and 201 count as success; for example, a 204 is turned into an IOException.
			if (responseCode != 200 && responseCode != 201) {
				StringBuilder builder = new StringBuilder()
						.append("HTTP Response - ")
						.append(connection.getResponseCode())
						.append(" ")
						.append(connection.getResponseMessage())
						.append("\n")
						.append("[HEADERS]\n")
						.append(headersToString(connection.getHeaderFields()))
						.append("[BODY]\n")
						.append(CodecUtils.readStreamToString(connection.getErrorStream()));

				// The exception is logged here and then thrown to the runner, which passes it to
				// its listener.
				IOException e = new IOException(builder.toString());
				Logger.e(e);
				throw e;
			} else {
				in = connection.getInputStream();
				result = CodecUtils.readStreamToString(in);

				Logger.d("------------------------------ HTTP Response ------------------------------------------------------");
				Logger.d("responseCode: %d, responseTime:%dm/s", responseCode, gapTime);
				Logger.d("[ResponseBody]\n%s", result);
				Logger.d("---------------------------------------------------------------------------------------------------");
			}

		} finally {
			// Both streams are closed quietly on every path; in is still null when the error
			// branch threw.
			CodecUtils.closeQuietly(out);
			CodecUtils.closeQuietly(in);
		}

		return result;
	}

	private byte[] encodeBody() throws UnsupportedEncodingException {
		// The JSON branch serialises the parameter map with Gson, so parameters {amount=1} become
		// {"amount":1}; both branches are turned into UTF-8 bytes.
		return (bodyType.equals(BodyType.NORMAL) ? CodecUtils.encodeURLParameters(params) : new Gson().toJson(params))
				.getBytes("utf-8");
	}

}
