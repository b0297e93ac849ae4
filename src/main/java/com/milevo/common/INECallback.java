package com.milevo.common;

/**
 * Receives the result of an asynchronous IAP call. data is the call's payload, or null on failure.
 */
public interface INECallback {

	public void onCallback(INEResult result, Object data);

}
