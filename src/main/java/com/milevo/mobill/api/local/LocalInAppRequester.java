/*
 * Sends the local handler's verification request to the server as a single POST. One shared
 * instance is created on the first getInstance call through a holder class.
 */
package com.milevo.mobill.api.local;

import com.google.gson.JsonElement;
import com.milevo.mobill.api.core.AbstractInAppRequester;
import com.milevo.mobill.api.core.InAppCallback;
import com.milevo.mobill.api.core.InAppResponseListener;
import com.milevo.mobill.net.AbstractRequest;
import com.milevo.mobill.net.HttpMethod;
import com.milevo.mobill.net.JSONRequestRunner;

import org.json.JSONArray;
import org.json.JSONObject;

class LocalInAppRequester extends AbstractInAppRequester {

	private LocalInAppRequester() {
	}

	static LocalInAppRequester getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private static final class InstanceHolder {
		public static final LocalInAppRequester INSTANCE = new LocalInAppRequester();
	}

	@Override
	public void requestVerification(JSONObject params, InAppCallback<JsonElement> callback) {
		// params become the JSON body of a POST to the verify URI that the base class supplies;
		// the reply reaches callback wrapped in InAppResponseListener.
		AbstractRequest.Builder builder = new AbstractRequest.Builder(getVerifyApiUri()).method(HttpMethod.POST).enableJsonBody(true).params(params);
		new JSONRequestRunner(builder).call(new InAppResponseListener(callback));
	}	

	@Override
	public void requestMultipleVerification(JSONArray params, InAppCallback<JsonElement> callback) {
	}
}
