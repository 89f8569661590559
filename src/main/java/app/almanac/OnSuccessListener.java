/*
 * Callback interface receiving one result of the task's type.
 */
package app.almanac;

public interface OnSuccessListener<TResult> {
  public void onSuccess(TResult result);
}
