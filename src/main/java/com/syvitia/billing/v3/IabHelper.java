/*
 * Wraps Google Play's in-app billing service. startSetup binds the service and keeps its interface
 * only if it supports in-app items; inventory queries, purchases and consumes then call that
 * interface directly, so setup must finish first. Queries and consumes run on a new thread and
 * hand their result to finish, which clears the async flag and calls the listener on the main
 * looper. A purchase goes through Play's buy screen and ends when the activity passes its result
 * to handleActivityResult.
 */
package com.syvitia.billing.v3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API 3). Each purchase is reported as bought only
 * when its signature, SHA1withRSA over the purchase JSON, checks out against the app's base64
 * public key. Results reach the listeners on the main thread.
 */
public class IabHelper {
    /**
     * Codes 0 to 3 are the billing service's own responses; the negative codes are set only by
     * this helper.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    private Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper, so every listener call that finish posts runs on the main thread,
     * whatever thread posts it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Set when a query, consume or purchase starts, and cleared by finish or handleActivityResult.
     * Callers can read it through isAsyncInProgress; the helper itself does not refuse a second
     * step.
     */
    private boolean mAsyncInProgress = false;
    /**
     * These two fields hold the pending purchase; handleActivityResult accepts a result only when
     * its request code matches and a listener is set.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // Keeps the application context so the helper does not hold on to an activity; setContext
        // can later replace it with any context.
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public boolean isAsyncInProgress() {
        return mAsyncInProgress;
    }

    /** Binds the billing service; one that can't be bound or answers null leaves billing unavailable. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = IInAppBillingService.Stub.asInterface(binder);
                // Starts as unavailable, so a null interface reaches the listener as code 3.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (mService != null) {
                        response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Any code other than OK, including -1001 from a remote exception, drops the
                // interface.
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    mService = null;
                }
                listener.onIabSetupFinished(new IabResult(response, "Billing setup"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The connection object stays set after a disconnect, so dispose can still unbind
                // it.
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // A false return means the binding did not start. The connection is dropped so dispose
        // won't unbind it, and setup fails at once with code 3.
        if (!mContext.getApplicationContext().bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
        }
    }

    public void dispose() {
        if (mServiceConn != null) {
            mContext.getApplicationContext().unbindService(mServiceConn);
            mServiceConn = null;
        }
        mService = null;
        // With the listener cleared, a later handleActivityResult returns false.
        mPurchaseListener = null;
    }

    /** Reads the owned purchases off the main thread; querySkuDetails and moreSkus are not needed for that. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        mAsyncInProgress = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    // The null continuation token requests the first page of owned in-app
                    // purchases.
                    Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
                    int response = getResponseCode(owned);
                    result = new IabResult(response, "Inventory query");
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        // The data and signature lists are index-aligned: signature i covers
                        // purchase JSON i.
                        for (int i = 0; i < data.size(); i++) {
                            if (verifyPurchase(data.get(i), signatures.get(i))) {
                                Purchase purchase = new Purchase(data.get(i), signatures.get(i));
                                // Keyed by SKU, so a second purchase with the same SKU replaces
                                // the first in the map.
                                inventory.mPurchaseMap.put(purchase.mSku, purchase);
                            } else {
                                // A purchase whose signature fails is only logged and left out;
                                // the overall result stays OK.
                                Log.d("v3", "Signature check failed for " + data.get(i));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception here, whether from the service call or from JSON that won't
                    // parse, is reported as -1001. The listener still gets whatever was put into
                    // the inventory before the exception.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Inventory query: " + e);
                }
                final IabResult done = result;
                finish(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(done, inventory);
                    }
                });
            }
        }).start();
    }

    /** Ends the async step and hands its result to the listener on the main thread. */
    private void finish(final Runnable report) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared on the main thread just before the listener runs, so a listener can
                // start its next step at once.
                mAsyncInProgress = false;
                report.run();
            }
        });
    }

    /** Starts Play's buy screen for a result with requestCode; a refusal is reported at once. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
            throws RemoteException, IntentSender.SendIntentException {
        // The service answers with a bundle that holds a response code and, on success, the
        // BUY_INTENT.
        Bundle buyIntent = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
        int response = getResponseCode(buyIntent);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            // On a refusal the listener runs at once on the caller's thread. No purchase becomes
            // pending, and the async flag is left unchanged.
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
            return;
        }
        PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        mAsyncInProgress = true;
        // The result comes back to act's onActivityResult, which must pass it to
        // handleActivityResult for the listener to be called.
        act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
    }

    /** True only for the purchase flow's request code: the result then goes to its listener. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // False both for another request code and when no purchase is pending, so the caller can
        // handle that result itself.
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        mAsyncInProgress = false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so a second delivery of the same result returns false.
        mPurchaseListener = null;
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Without a data intent there is no code, which counts as OK. If the buy screen still
        // reports RESULT_OK, the data check below then gives -1008.
        int response = data == null ? BILLING_RESPONSE_RESULT_OK : getResponseCode(data.getExtras());
        Purchase purchase = null;
        IabResult result;
        // The checks run in order, and a cancelled screen wins: RESULT_CANCELED with response 0
        // gives code 1.
        if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase cancelled");
        } else if (response != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item");
        } else if (purchaseData == null || signature == null) {
            result = new IabResult(IABHELPER_UNKNOWN_ERROR, "No purchase data or signature");
        } else if (!verifyPurchase(purchaseData, signature)) {
            result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature check failed");
        } else {
            try {
                purchase = new Purchase(purchaseData, signature);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful");
            } catch (Exception e) {
                // JSON that verifies but won't parse is reported as -1002, with a null purchase.
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data");
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        mAsyncInProgress = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // The purchase token from the purchase JSON picks what to consume. The
                    // service's code is passed on unchanged, so success is code 0.
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
                    result = new IabResult(response, "Consume " + purchase.mSku);
                } catch (Exception e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Consume: " + e);
                }
                final IabResult done = result;
                finish(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, done);
                    }
                });
            }
        }).start();
    }

    /** The response code may come as an int or a long; none at all means OK. */
    private static int getResponseCode(Bundle bundle) {
        // The code may arrive as an Integer or a Long; Number covers both. A null bundle or a
        // missing key gives 0.
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
    }

    private boolean verifyPurchase(String purchaseData, String signature) {
        try {
            // The key is decoded from the base64 X.509 text on every call. A malformed key or
            // signature throws, and the catch below turns that into false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the exact UTF-8 bytes of the purchase JSON as received, so the
            // text must be checked before any re-serializing.
            sig.update(purchaseData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.d("v3", "Signature check error: " + e);
            return false;
        }
    }
}
