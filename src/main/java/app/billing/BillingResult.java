/*
 * Pairs a billing response code with a message. A null or blank message is replaced by the
 * helper's description of the code, and any other message gets that description appended. Only
 * code 0 counts as success.
 */
package app.billing;

import app.text.Formatter;

/**
 * Represents the result of an in-app billing operation.
 */
public class BillingResult {
  public int result;
  public String message;

  public BillingResult(int response, String message) {
    result = response;
    if (message == null || message.trim().length() == 0) {
      this.message = BillingHelper.getResponseDescription(response);
    }
    else {
      this.message = message + " (response: " + BillingHelper.getResponseDescription(response) + ")";
    }
  }
  public boolean isFailure() {
    return !(result == 0);
  }

  @Override
  public String toString() 
  {
    return Formatter.start("IabResult: ").append(message).toString();
  }
}
