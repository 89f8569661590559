/*
 * Parses the purchase JSON once in the constructor, keeping the raw text, item type, product id
 * and token. Other keys are read and discarded, missing keys give empty strings, and the token
 * falls back to "purchaseToken" when "token" is absent.
 */
package app.billing;

import app.text.Formatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app billing purchase.
 */
public class Purchase
{

  public String itemType;
  public String sku;
  public String token;
  public String originalJson;

  
  public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException 
  {
    this.itemType = itemType;
    originalJson = jsonPurchaseInfo;
    JSONObject o = new JSONObject(originalJson);
    o.optString("orderId");
    o.optString("packageName");
    sku = o.optString("productId");
    o.optLong("purchaseTime");
    o.optInt("purchaseState");
    o.optString("developerPayload");
    token = o.optString("token", o.optString("purchaseToken"));

  }


  @Override
  public String toString() 
  {
    return Formatter.start("PurchaseInfo(type:").append(itemType).append("):").append(originalJson).toString();
  }

}
