package com.milevo.common;

/**
 * Outcome of an IAP call. getSourceErrorCode carries the server's own code when the failure came
 * from the server.
 */
public interface INEResult {

	public boolean isSuccess();

	public int getResultCode();

	public String getResultString();

	public int getSourceErrorCode();

}
