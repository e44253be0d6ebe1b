/*
 * Parses the signed purchase JSON once and keeps the product id and purchase token for IabHelper.
 * The original text and signature are kept unchanged.
 */
package com.syvitia.billing.v3;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the billing service signs it: its JSON and the signature over that JSON. */
public class Purchase {
    public final String mSku;
    final String mToken;
    private final String mOriginalJson;
    private final String mSignature;

    public Purchase(String originalJson, String signature) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        // optString gives "" for a missing key, so a JSON without productId yields an empty SKU;
        // only text that won't parse throws.
        mSku = json.optString("productId");
        mToken = json.optString("purchaseToken");
        mOriginalJson = originalJson;
        mSignature = signature;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "Purchase: " + mOriginalJson;
    }
}
