/*
 * Runs an HTTP request off the caller's thread and passes the raw response body to the listener as
 * a String. call copies the built request into a task and gives it to a cached thread pool. The
 * task creates a GET or POST call through RequestFactory, copies the parameters, sets JSON body
 * mode if asked, and reports either the body or an IOException.
 */
package com.milevo.mobill.net;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 비동기 HTTP 요청을 처리한다.
 *
 */
public class AsyncRequestRunner extends RequestRunner<String> {

	/*
	 * Attributes
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();


	/*
	 * Constructors
	 */
	public AsyncRequestRunner(AbstractRequest.Builder builder) {
		super(builder);
	}


	/*
	 * Methods
	 */
	@Override
	public void call(ResponseListener<String> listener) {
		// request is inherited from RequestRunner. The task copies its url, method, parameters and
		// body mode when it is created, and the listener is then called on a pool thread, not the
		// caller's.
		RequestTask task = new RequestTask(request, listener);
		executor.execute(task);
	}


	private class RequestTask implements Runnable {

		/*
		 * Attributes
		 */
		private String url;
		private HttpMethod method;
		private Map<String, Object> parameters;
		private boolean jsonBody;
		private ResponseListener<String> listener;


		/*
		 * Constructors
		 */
		RequestTask(AbstractRequest request, ResponseListener<String> listener) {
			this.url = request.getUrl();
			this.method = request.getMethod();
			this.parameters = request.getParameters();
			this.jsonBody = request.enableJsonBody();
			this.listener = listener;
		}


		/*
		 * Methods
		 */
		@Override
		public void run() {
			BaseHttpCall call = RequestFactory.create(method, url);

			for (String key : parameters.keySet()) {
				call.addParameter(key, parameters.get(key));
			}

			if (jsonBody) {
				call.useJsonBody();
			}

			try {
				String json = call.execute();
				listener.onComplete(json);
			} catch (IOException e) {
				// Only the IOException's message is carried into the OkHttpException; other
				// exceptions are not caught here and end the task without reaching the listener.
				listener.onException(new OkHttpException(e.getMessage()));
			}
		}
	}

}
