/*
 * Google-market requester that sends purchase verification to the server. A single instance is
 * created through a holder class on the first getInstance call. requestVerification POSTs params
 * as a JSON body to the URI from getVerifyApiUri and passes the response to the caller's callback
 * through an InAppResponseListener.
 */
package com.milevo.mobill.api.google;

import com.google.gson.JsonElement;
import com.milevo.mobill.api.core.AbstractInAppRequester;
import com.milevo.mobill.api.core.InAppCallback;
import com.milevo.mobill.api.core.InAppResponseListener;
import com.milevo.mobill.net.AbstractRequest;
import com.milevo.mobill.net.HttpMethod;
import com.milevo.mobill.net.JSONRequestRunner;

import org.json.JSONObject;

final class GoogleInAppRequester extends AbstractInAppRequester {

	/**
	 * Private, so the holder's instance is the only one.
	 */
	private GoogleInAppRequester() {
	}

	private static final class RequesterHolder {
		public static final GoogleInAppRequester instance = new GoogleInAppRequester();
	}
	
	static GoogleInAppRequester getInstance() {
		return RequesterHolder.instance;
	}
	
	@Override
	public void requestVerification(JSONObject params, InAppCallback<JsonElement> callback) {
		AbstractRequest.Builder builder = new AbstractRequest
										.Builder(getVerifyApiUri())
										.method(HttpMethod.POST)
										.enableJsonBody(true)
										.params(params);

		// A new builder and runner are made for each call.
		JSONRequestRunner requester = new JSONRequestRunner(builder);
		requester.call(new InAppResponseListener(callback));
	}
	
}
