package com.milevo.mobill.api.google.util;

import com.milevo.mobill.api.google.service.IabResult;

/**
 * Thrown by the blocking IabHelper calls; carries the result that ended the call.
 */
public class IabException extends Exception {
  private final IabResult result;

  public IabException(IabResult result) {
    super(result.getMessage());
    this.result = result;
  }

  public IabResult getResult() {
    return result;
  }
}
