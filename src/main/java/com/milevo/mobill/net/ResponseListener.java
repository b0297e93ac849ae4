package com.milevo.mobill.net;

/**
 * Receives the outcome of a RequestRunner call, on the runner's worker thread.
 */
public interface ResponseListener<T> {

	public void onComplete(T response);

	public void onException(Exception e);

}
