package com.milevo.mobill.net;

import com.milevo.mobill.util.CodecUtils;
import com.milevo.mobill.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * OkHttp based GET request. The parameters go in the query string; the body type is not used.
 *
 */
class OkHttpRequest extends BaseHttpCall {

	/*
	 * Constructors
	 */
	OkHttpRequest(String url) {
		super(url);
	}


	/*
	 * Overridden methods
	 */
	@Override
	String execute() throws IOException {
		String requestUrl = params.isEmpty() ? url : url + "?" + CodecUtils.encodeURLParameters(params);
		Logger.d("GET %s", requestUrl);

		InputStream in = null;
		try {
			HttpURLConnection connection = client.open(new URL(requestUrl));
			connection.setRequestMethod(HttpMethod.GET.name());
			// A status of 400 or above makes getInputStream throw, which the runners pass to
			// onException.
			in = connection.getInputStream();
			String result = CodecUtils.readStreamToString(in);
			Logger.d("responseCode: %d, [ResponseBody]\n%s", connection.getResponseCode(), result);
			return result;
		} finally {
			CodecUtils.closeQuietly(in);
		}
	}

}
