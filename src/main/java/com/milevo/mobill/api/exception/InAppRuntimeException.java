/*
 * Runtime exception for the in-app module; it carries an optional InAppExceptionType and logs its
 * message as soon as it is constructed. The type-only and JSON constructors build the message from
 * the type or from the JSON text. The String-only and cause-only constructors leave the type null.
 */
package com.milevo.mobill.api.exception;

import com.milevo.mobill.util.Logger;

import org.json.JSONObject;

public final class InAppRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	InAppExceptionType exceptionType = null;

	public InAppRuntimeException(InAppExceptionType exceptionType, String msg) {
		super(msg);
		this.exceptionType = exceptionType;
		Logger.e(this, "%s", super.getMessage());
	}

	/**
	 * By RuntimeException's rules, the message becomes the cause's toString when the cause is
	 * non-null.
	 */
	public InAppRuntimeException(Exception e) {
		super(e);
		Logger.e(this, "%s", super.getMessage());
	}

	public InAppRuntimeException(String msg) {
		this(null, msg);
	}

	public InAppRuntimeException(InAppExceptionType exceptionType) {
		this(exceptionType, exceptionType.getMessage());
	}
	
	public InAppRuntimeException(InAppExceptionType exceptionType, JSONObject jsonObject) {
		this(exceptionType, jsonObject.toString());
	}
	
}
