package com.milevo.mobill.api.google.service;

/**
 * Outcome of an IabHelper operation: a Google Play billing response code (0 to 8) or one of IabHelper's own
 * negative codes, with a message.
 */
public class IabResult {
  private final int response;
  private final String message;

  public IabResult(int response, String message) {
    this.response = response;
    this.message = message;
  }

  public int getResponse() {
    return response;
  }

  public String getMessage() {
    return message;
  }

  public boolean isSuccess() {
    return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
  }

  public boolean isFailure() {
    return !isSuccess();
  }

  /**
   * The item to consume is not owned (any more).
   */
  public boolean isNotOwnedItem() {
    return response == IabHelper.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
  }

  /**
   * A consume succeeded, or there was nothing to consume because the item is not owned: either way the purchase
   * no longer blocks buying the item again.
   */
  public boolean isConsumeSuccess() {
    return isSuccess() || isNotOwnedItem();
  }

  @Override
  public String toString() {
    return "IabResult: " + message + " (response: " + response + ")";
  }
}
