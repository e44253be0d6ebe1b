package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Google Play billing service: it answers unpaid. Its buy screen buys nothing;
 * an item is bought only when a test's own call to pay() pays for it. It signs each purchase with
 * the key whose public half is the BaseKey in assets/config_arb.xml.
 */
public class InAppBillingService extends IInAppBillingService.Stub {
    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBALnKNHFkCHA3d/D1hka8cDV99nDg+HWqcjPaxDls/YX+lIuxJqhwqY2vHkEMeOdW5viHQR6US9zz+qc+DqDn63/W9O5IQWHDTypq4aFhG5V+OFEGFuQAhYvddKK5pZXkM+91jrdiT0fEz/jYSl1MJyZcgENtzScqp7gw903zchIdAgMBAAECgYA6Ji+DzetWNAY2RKJiQVhdZa9cZQ1expo34KDJ2HMBHU0g67FNxvVKgyTU9zJgNbLU1oBrMb8MyNAKyEGL2wq5zytFVFfFveSgL7DcryuSjTtd0ojKzc0931Kg+nktj5E8UOg/6yOowOGdr/XABpNrymfSzGunGx5soA5Hw7JYAQJBAPIH/h8fkDjvvifNL8Qir9DmK/RoL08EyiTdhMwyKqvUe6x06fAVa+lRsVU7N1vbc2tsHa6t16/tfwysJEP7cM0CQQDEgz8975IrMR6Hj0wSSSZ3Oz4OZ6Zu6AylnRqRqtTyGQOIvojpMgW8NmjXFbzy2T+Mly17P2qNbdiDAmD5a+aRAkASJNk/Gg2kxww5TZ+EE5mcjnTDGMBbKx/ATb7z09rxELfIwOb8sY5qak5h9lN7FmN7rRo4ix29OY+psonxcrsNAkBGOZDUFVTq0nbSgsbwkeuJGEao5yl24L4EQQxJmf7XNVEqAMz0aMfb5qW4lzAaqMApAa1jKdpuCB8jUipNd93BAkEAn1Ctx4bnjI0IlimQVZO3J55AqmEeFwynmituRBdl7UIq2tFck6DspnwS8zz7dEKDJNXX4ee9uZrv/kl/0tTNkg==";
    private final Context mContext;
    private final Map<String, String[]> mOwned = new LinkedHashMap<>();
    private int mOrders = 0;

    public InAppBillingService(Context context) {
        mContext = context;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        if (mOwned.containsKey(sku)) {
            bundle.putInt("RESPONSE_CODE", 7);
            return bundle;
        }
        Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /** The test's own payment: the item is owned from now on, and the buy screen's result is returned. */
    public Intent pay(String sku) throws Exception {
        JSONObject json = new JSONObject();
        json.put("orderId", "standin." + (++mOrders));
        json.put("packageName", mContext.getPackageName());
        json.put("productId", sku);
        json.put("purchaseTime", System.currentTimeMillis());
        json.put("purchaseState", 0);
        json.put("purchaseToken", "token." + sku + "." + mOrders);
        String data = json.toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT))));
        signer.update(data.getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        mOwned.put(sku, new String[] {data, signature, json.getString("purchaseToken")});
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, String[]> owned : mOwned.entrySet()) {
            skus.add(owned.getKey());
            data.add(owned.getValue()[0]);
            signatures.add(owned.getValue()[1]);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> owned : mOwned.entrySet()) {
            if (owned.getValue()[2].equals(purchaseToken)) {
                mOwned.remove(owned.getKey());
                return 0;
            }
        }
        return 8;
    }
}
