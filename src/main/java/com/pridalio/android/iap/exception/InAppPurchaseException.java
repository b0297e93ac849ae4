package com.pridalio.android.iap.exception;

/**
 * Failure handed to an InAppPurchase callback: the error code and message of the result that
 * failed.
 */
public class InAppPurchaseException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;

    public InAppPurchaseException(int code, String message) {
        super(message);
        this.code = code;
    }
}
