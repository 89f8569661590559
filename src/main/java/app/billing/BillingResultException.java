package app.billing;

/**
 * Exception thrown when something went wrong with in-app billing.
 * It carries the BillingResult describing the error in {@link #result}.
 */
public class BillingResultException extends Exception {
  public BillingResult result;

  /**
   * The exception message is the composed BillingResult text, including the response description.
   */
  public BillingResultException(int code,String msg) {
    this(new BillingResult(code, msg), null);
  }

  public BillingResultException(int code,String msg, Exception cause) {
    this(new BillingResult(code, msg), cause);
  }

  public BillingResultException(BillingResult r, Exception cause) {
    super(r.message, cause);
    result = r;
  }

}
