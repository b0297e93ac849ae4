/*
 * Singleton, created through a holder class on first getInstance, that sends a single verification
 * request to the verify API as a POST with a JSON body. The response reaches the caller's callback
 * through InAppResponseListener; requestMultipleVerification is inherited from the base class.
 */
package com.milevo.mobill.api.ongate;

import com.google.gson.JsonElement;
import com.milevo.mobill.api.core.AbstractInAppRequester;
import com.milevo.mobill.api.core.InAppCallback;
import com.milevo.mobill.api.core.InAppResponseListener;
import com.milevo.mobill.net.AbstractRequest;
import com.milevo.mobill.net.HttpMethod;
import com.milevo.mobill.net.JSONRequestRunner;

import org.json.JSONObject;

/**
 * 온게이트 결제를 진행하는 서버와의 통신을 담당하는 클래스.
 * 
 *
 */
final class OnGateInAppRequester extends AbstractInAppRequester {
	
	private OnGateInAppRequester() { }
	
	static OnGateInAppRequester getInstance() {
		return RequesterHolder.INSTANCE;
	}

	
	@Override
	public void requestVerification(JSONObject param, InAppCallback<JsonElement> callback) {
		AbstractRequest.Builder builder = new AbstractRequest.Builder(getVerifyApiUri())
			.method(HttpMethod.POST)
			.enableJsonBody(true)
			.params(param);
		
		// Each call builds a new runner, and with it a new thread pool, so the request runs off
		// the calling thread.
		JSONRequestRunner runner = new JSONRequestRunner(builder);
		runner.call(new InAppResponseListener(callback));
	}


	private static final class RequesterHolder {
		public static final OnGateInAppRequester INSTANCE = new OnGateInAppRequester();
	}
	
}
