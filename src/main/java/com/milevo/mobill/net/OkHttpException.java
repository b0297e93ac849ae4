package com.milevo.mobill.net;

/**
 * A failed HTTP call, as handed to ResponseListener.onException.
 */
public class OkHttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public OkHttpException(String message) {
		super(message);
	}

}
