package com.milevo.mobill.api.exception;

/**
 * Error codes reported through InAppResult and InAppPurchaseException. 1xxx: library setup and
 * caller state, 2xxx: billing server (2110 is AbstractInAppPurchase.FAIL_CONNECTION_SERVER_CODE,
 * for which the purchase log is kept), 3xxx: market billing. 0 stays the success code.
 */
public enum InAppExceptionType {
	UNSUPPORTED_MARKET(1001, "This market is not supported."),
	MOBILL_INITIALIZED_ERROR(1002, "Failed to initialize the in-app purchase library."),
	FORCED_TERMINATION_ERROR(1003, "The purchase ended before its result was delivered."),
	AUTHORIZATION_ERROR(1004, "No user is registered. Register the user id first."),
	MOBILL_RESPONSE_ON_FAILED(2100, "The billing server answered with a failure."),
	MOBILL_SERVER_UNKNOWN_ERROR(2110, "Could not get a valid response from the billing server."),
	INAPP_INITIALIZED_ERROR(3001, "Failed to initialize the market's in-app billing."),
	INAPP_IN_PROGRESS_ERROR(3002, "Another in-app billing operation is in progress."),
	INAPP_PURCHASE_ERROR(3003, "The purchase failed."),
	INAPP_PURCHASE_ERROR_ALREADY_PURCHASED_AT_OTHER_ACCOUNT(3004, "This item is already purchased by another account."),
	USER_CANCEL(3005, "The user cancelled the purchase."),
	INAPP_CONSUME_ERROR(3006, "Failed to consume the purchase."),
	INAPP_ONGATE_CASH_INSUFFICIENT_ERROR(3007, "Not enough OnGate cash for this purchase.");

	private final int errorCode;
	private final String message;

	InAppExceptionType(int errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}
}
