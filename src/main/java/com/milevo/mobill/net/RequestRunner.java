package com.milevo.mobill.net;

/**
 * Runs the request described by a builder and reports the response as T.
 */
public abstract class RequestRunner<T> {

	/*
	 * Attributes
	 */
	protected AbstractRequest request;


	/*
	 * Constructors
	 */
	public RequestRunner(AbstractRequest.Builder builder) {
		this.request = new AbstractRequest(builder);
	}


	/*
	 * Abstract methods
	 */
	public abstract void call(ResponseListener<T> listener);

}
