package app.billing;

/**
 * Exception thrown when something went wrong with in-app billing.
 */
public class BillingException extends Exception 
{
  /**
   * Carries only a message, with no result code or cause.
   */
  public BillingException(String msg) {
    super(msg);
  }
}
