package app.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The inventory of available items and item IDs in the store. A collection of SkuDetails and Purchase objects. */
public class Inventory {
  /**Map of SKU to SkuDetails. */
  public Map<String,SkuDetails> skuDetails_ = new HashMap<String,SkuDetails>();
  /**Map of SKU to Purchase. */
  public Map<String,Purchase> purchases_ = new HashMap<String,Purchase>();

  /**
   * Returns a list of all owned product IDs of a certain type.
   *
   * @param itemType The item type.
   * @return The list of all owned SKUs for the given item type.
   */
  public List<String> getSkusOfType(String itemType)  {
    // Order follows HashMap iteration and is unspecified. The list is empty when nothing matches,
    // including for a null itemType.
    List<String> result = new ArrayList<String>();
    for (Purchase p : purchases_.values()) {
      if (p.itemType.equals(itemType)) result.add(p.sku);
    }
    return result;
  }

}
