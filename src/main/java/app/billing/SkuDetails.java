/*
 * Parses a listing's JSON in the constructor, keeping only the raw text and "productId", which is
 * empty when absent. The other keys are read and discarded, and itemType is unused.
 */
package app.billing;

import app.text.Formatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails 
{

  public String sku;
  public String originalJson;

  
  public SkuDetails(String itemType,String jsonSkuDetails) throws JSONException 
  {
    originalJson=jsonSkuDetails;
    JSONObject o=new JSONObject(originalJson);
    sku=o.optString("productId");
    o.optString("type");
    o.optString("price");
    o.optString("title");
    o.optString("description");
  }


  @Override
  public String toString() 
  {
    return Formatter.start("SkuDetails:").append(originalJson).toString();
  }
}
