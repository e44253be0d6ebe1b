package com.android.vending.billing;

import android.content.Intent;
import android.util.Base64;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * The tests' own payment, kept among the tests alone: it signs a purchase with the key whose
 * public half is the BaseKey in assets/config_arb.xml and puts it into the billing stand-in's
 * record of owned purchases.
 */
public class TestPayment {
    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBALnKNHFkCHA3d/D1hka8cDV99nDg+HWqcjPaxDls/YX+lIuxJqhwqY2vHkEMeOdW5viHQR6US9zz+qc+DqDn63/W9O5IQWHDTypq4aFhG5V+OFEGFuQAhYvddKK5pZXkM+91jrdiT0fEz/jYSl1MJyZcgENtzScqp7gw903zchIdAgMBAAECgYA6Ji+DzetWNAY2RKJiQVhdZa9cZQ1expo34KDJ2HMBHU0g67FNxvVKgyTU9zJgNbLU1oBrMb8MyNAKyEGL2wq5zytFVFfFveSgL7DcryuSjTtd0ojKzc0931Kg+nktj5E8UOg/6yOowOGdr/XABpNrymfSzGunGx5soA5Hw7JYAQJBAPIH/h8fkDjvvifNL8Qir9DmK/RoL08EyiTdhMwyKqvUe6x06fAVa+lRsVU7N1vbc2tsHa6t16/tfwysJEP7cM0CQQDEgz8975IrMR6Hj0wSSSZ3Oz4OZ6Zu6AylnRqRqtTyGQOIvojpMgW8NmjXFbzy2T+Mly17P2qNbdiDAmD5a+aRAkASJNk/Gg2kxww5TZ+EE5mcjnTDGMBbKx/ATb7z09rxELfIwOb8sY5qak5h9lN7FmN7rRo4ix29OY+psonxcrsNAkBGOZDUFVTq0nbSgsbwkeuJGEao5yl24L4EQQxJmf7XNVEqAMz0aMfb5qW4lzAaqMApAa1jKdpuCB8jUipNd93BAkEAn1Ctx4bnjI0IlimQVZO3J55AqmEeFwynmituRBdl7UIq2tFck6DspnwS8zz7dEKDJNXX4ee9uZrv/kl/0tTNkg==";
    private static int orders = 0;

    /** Pays for the item: it is owned from now on, and the buy screen's result is returned. */
    public static Intent pay(InAppBillingService play, String sku) throws Exception {
        JSONObject json = new JSONObject();
        json.put("orderId", "standin." + (++orders));
        json.put("packageName", RuntimeEnvironment.getApplication().getPackageName());
        json.put("productId", sku);
        json.put("purchaseTime", System.currentTimeMillis());
        json.put("purchaseState", 0);
        json.put("purchaseToken", "token." + sku + "." + orders);
        String data = json.toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT))));
        signer.update(data.getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        play.mOwned.put(sku, new String[] {data, signature, json.getString("purchaseToken")});
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
    }
}
