package com.syvitia.billing.v3;

import java.util.HashMap;
import java.util.Map;

/** The purchases that the billing service reports as owned, by SKU. */
public class Inventory {
    final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
