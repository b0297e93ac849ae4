/*
 * Same task flow as the string runner, but the response body is parsed into a JSONObject before
 * the listener is called. call puts the task on a cached thread pool; the task logs the request,
 * builds the call through RequestFactory, sends it, and reports either the parsed object or an
 * OkHttpException.
 */
package com.milevo.mobill.net;

import com.milevo.mobill.util.Logger;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 비동기 HTTP 요청을 처리한다.
 *
 */
public class JSONRequestRunner extends RequestRunner<JSONObject> {

	/*
	 * Attributes
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();


	/*
	 * Constructors
	 */
	public JSONRequestRunner(AbstractRequest.Builder builder) {
		super(builder);
	}


	/*
	 * Methods
	 */
	@Override
	public void call(ResponseListener<JSONObject> listener) {
		JsonRequestTask task = new JsonRequestTask(request, listener);
		// Each runner has its own cached pool, so the listener runs on one of that pool's threads.
		executor.execute(task);
	}


	private class JsonRequestTask implements Runnable {

		/*
		 * Attributes
		 */
		private String url;
		private HttpMethod method;
		private Map<String, Object> parameters;
		private boolean jsonBody;
		private ResponseListener<JSONObject> listener;


		/*
		 * Constructors
		 */
		JsonRequestTask(AbstractRequest request, ResponseListener<JSONObject> listener) {
			this.url = request.getUrl();
			this.method = request.getMethod();
			this.parameters = request.getParameters();
			this.jsonBody = request.enableJsonBody();
			this.listener = listener;
		}

		/*
		 * Methods
		 */
		private void logRequest() {
			Logger.d("url: " + url);

			// Methods other than GET and POST log no method line.
			switch (method) {
				case GET:
				Logger.d("method: HttpMethod.GET");
				break;
				case POST:
				Logger.d("method: HttpMethod.POST");
				break;
				default:
				break;
			}

			Logger.d("parameters: " + parameters);
			Logger.d("enableJsonBody: " + jsonBody);
		}

		@Override
		public void run() {
			logRequest();
			BaseHttpCall call = RequestFactory.create(method, url);

			for (String key : parameters.keySet()) {
				call.addParameter(key, parameters.get(key));
			}

			if (jsonBody) {
				call.useJsonBody();
			}

			try {
				String json = call.execute();
				// A body that is not a JSON object, such as a top-level array, throws
				// JSONException here and goes to onException instead of onComplete.
				JSONObject jsonObject = new JSONObject(json);
				listener.onComplete(jsonObject);
			} catch (IOException e) {
				listener.onException(new OkHttpException(e.getMessage()));
			} catch (JSONException e) {
                // Parse failures are wrapped in OkHttpException too, so the listener sees one
                // failure type for transport and format errors alike.
                listener.onException(new OkHttpException(e.getMessage()));
            }
		}
	}

}
