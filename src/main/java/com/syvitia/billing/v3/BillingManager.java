/*
 * Runs in-app purchases through IabHelper and has a game server confirm each one before it is
 * consumed. init reads the callback URL, product ids and key from an asset XML, builds the helper
 * and starts setup; a successful setup marks billing supported and queries inventory. Owned items
 * found by that query, and new purchases from purchase, go to VerifyThread, which posts the signed
 * data to the server on a background thread. A server code of 0, 1 or 2 returns to the UI thread
 * to consume the item. The one shared instance holds the helper, activity, callbacks and user ids
 * across all these calls.
 */
package com.syvitia.billing.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.billing.v3.util.NetTool;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;

public class BillingManager implements IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnConsumeFinishedListener, VerifyFinishedListener {
    private String callbackUrl;
    /**
     * Request code given to launchPurchaseFlow; the helper matches it when handleActivityResult
     * passes the activity result on.
     */
    static final int RC_REQUEST = 10001;
    Activity mActivity;
    private String base_64_key;
    private String clientVersion;
    private String game_id;
    private String imei;
    private String iggid;
    /**
     * Created eagerly through the private constructor, so every caller of getInstance shares this
     * object and its state.
     */
    private static BillingManager instance = new BillingManager();
    private IabHelper mHelper = null;
    /**
     * Set only by a successful setup and cleared by onDestory; while false, purchase reports
     * unsupported billing to a non-null callback.
     */
    private boolean isBillingSupport = false;
    PurchaseCallBack mPurchaseCallBack = null;
    VerifyPurchaseFinishCallBack mVerifyPurchaseFinishCallBack = null;
    /**
     * Product ids checked after each inventory query; initSkus appends the configured ids after
     * the entry the constructor adds.
     */
    ArrayList<String> skus = new ArrayList<>();

    private BillingManager() {
        this.skus.add("");
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setIggid(String iggid) {
        this.iggid = iggid;
    }

    public void setGameId(String gameid) {
        this.game_id = gameid;
    }

    public static BillingManager getInstance() {
        return instance;
    }

    /**
     * Splits the CashShopSeq value on commas and appends ids not already present, so "a,b,a" adds
     * a and b once; spaces are kept, so "a, b" adds " b". A null or empty value adds nothing.
     */
    private void initSkus(Context context) throws Exception {
        String skus = getConfigXml(context, "CashShopSeq");
        if (!TextUtils.isEmpty(skus)) {
            String[] skuarray = skus.split(",");
            for (String sku : skuarray) {
                if (!this.skus.contains(sku)) {
                    this.skus.add(sku);
                }
            }
        }
    }

    private void initVerifyUrl(Context context) throws Exception {
        callbackUrl = getConfigXml(context, "CashShopUrlBack");
    }

    private void initBase64Key(Context context) throws Exception {
        this.base_64_key = getConfigXml(context, "BaseKey");
    }

    /**
     * Any exception while reading the config (missing asset, Layout element or attribute) is
     * caught here before the helper is built, leaving mHelper null and billing unsupported. Setup
     * completes later in onIabSetupFinished.
     */
    public void init(Activity activity) {
        try {
            initVerifyUrl(activity.getApplicationContext());
            initSkus(activity.getApplicationContext());
            initBase64Key(activity.getApplicationContext());
            this.mActivity = activity;
            this.mHelper = new IabHelper(activity, this.base_64_key);
            this.mHelper.startSetup(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        Log.d("v3", "Setup finished.");
        // On failure isBillingSupport stays false, so later purchases answer
        // RESULT_UNSUPPORT_BLILING.
        if (!result.isSuccess()) {
            Log.d("v3", "Problem setting up in-app billing:" + result);
        } else if (this.mHelper != null) {
            this.isBillingSupport = true;
            Log.d("v3", "Setup successful. Querying inventory.");
            queryInventory();
        }
    }

    /**
     * Starts a query only when the helper is idle; a busy helper means the query is skipped, not
     * queued. A null helper or any other exception is logged and dropped.
     */
    private void queryInventory() {
        try {
            if (!this.mHelper.isAsyncInProgress()) {
                if (this.mActivity != null) {
                    this.mHelper.setContext(this.mActivity);
                }
                this.mHelper.queryInventoryAsync(false, this.skus, this);
            }
        } catch (Exception e) {
            Log.d("v3", "queryInventory Error:" + e.getMessage());
        }
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        Log.d("v3", "Query inventory finished.");
        if (this.mHelper != null && !result.isFailure()) {
            Log.d("v3", "Query inventory was successful.");
            // Each listed id with an owned purchase starts its own verification thread, so several
            // server posts may run at once.
            Iterator<String> it = this.skus.iterator();
            while (it.hasNext()) {
                String sku = it.next();
                Purchase gasPurchase = inventory.getPurchase(sku);
                if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
                    Log.d("v3", "We have gas. Consuming it.");
                    verify(gasPurchase);
                }
            }
            Log.d("v3", "Initial inventory query finished; enabling main UI.");
        }
    }

    /**
     * The guard also lets a null callback through when billing is unsupported, so the else branch
     * runs only with a non-null callback. Callbacks are stored before the busy check and replace
     * any earlier pair even when this call is refused. A busy helper answers
     * RESULT_TRYAGAIN_LATER; an idle one with a non-null activity launches the flow, and a launch
     * exception gives the same answer.
     */
    public void purchase(Activity activity, String iggid, String sku, PurchaseCallBack callback, VerifyPurchaseFinishCallBack vcallback) {
        if ((this.isBillingSupport && this.mHelper != null) || callback == null) {
            this.iggid = iggid;
            this.mPurchaseCallBack = callback;
            this.mVerifyPurchaseFinishCallBack = vcallback;
            if (this.mHelper != null && this.mHelper.isAsyncInProgress() && callback != null) {
                callback.onPurchaseBack(PurchaseCallBack.PurchaseResult.RESULT_TRYAGAIN_LATER);
            } else if (this.mHelper != null && activity != null) {
                this.mHelper.setContext(activity);
                this.mActivity = activity;
                try {
                    this.mHelper.launchPurchaseFlow(activity, sku, RC_REQUEST, this, "");
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onPurchaseBack(PurchaseCallBack.PurchaseResult.RESULT_TRYAGAIN_LATER);
                    }
                }
            }
        } else {
            callback.onPurchaseBack(PurchaseCallBack.PurchaseResult.RESULT_UNSUPPORT_BLILING);
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        Log.d("v3", "Purchase finished: " + result + ", purchase: " + purchase);
        if (this.mHelper != null) {
            if (result.isFailure()) {
                Log.d("v3", "Error purchasing: " + result);
                // Only the helper's unknown-error code and code 7 answer the callback; any other
                // failure just logs and leaves mPurchaseCallBack set.
                switch (result.getResponse()) {
                    case IabHelper.IABHELPER_UNKNOWN_ERROR:
                        if (this.mPurchaseCallBack != null) {
                            this.mPurchaseCallBack.onPurchaseBack(PurchaseCallBack.PurchaseResult.RESULT_UNKNOW_ERROR);
                            this.mPurchaseCallBack = null;
                            break;
                        }
                        break;
                    default:
                        break;
                    case 7:
                        // item already owned: re-query so the pending purchase gets verified and consumed
                        if (this.mPurchaseCallBack != null) {
                            this.mPurchaseCallBack.onPurchaseBack(PurchaseCallBack.PurchaseResult.RESULT_TRYAGAIN_LATER);
                            this.mPurchaseCallBack = null;
                        }
                        queryInventory();
                        return;
                }
            } else if (!verifyDeveloperPayload(purchase)) {
                this.mPurchaseCallBack = null;
                Log.d("v3", "Error purchasing. Authenticity verification failed.");
            } else {
                // mPurchaseCallBack is cleared before verification starts, and the verify-finish
                // callback fires now, before the server answers, so it reflects the store purchase
                // rather than server acceptance.
                this.mPurchaseCallBack = null;
                Log.d("v3", "Purchase successful.");
                if (this.mVerifyPurchaseFinishCallBack != null) {
                    this.mVerifyPurchaseFinishCallBack.onVerifyPurchaseFinishBack(result.isSuccess(), purchase.mSku, purchase);
                    this.mVerifyPurchaseFinishCallBack = null;
                }
                verify(purchase);
            }
        }
    }

    /**
     * Logs the signed data and signature, then hands the purchase to a new VerifyThread; the
     * server's code returns through onVerifyFinished on that thread.
     */
    private void verify(Purchase purchase) {
        Log.d("v3", "signedData:" + purchase.getOriginalJson());
        Log.d("v3", "signature: " + purchase.getSignature());
        VerifyThread thread = new VerifyThread(purchase, this);
        thread.start();
    }

    @Override
    public void onVerifyFinished(final Purchase purchase, final int code) {
        if ((code == 0 || code == 1 || code == 2) && this.mActivity != null) {
            this.mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    BillingManager.this.consume(purchase);
                    if (code == 0 && BillingManager.this.mPurchaseCallBack != null) {
                        BillingManager.this.mPurchaseCallBack.onPurchaseBack(PurchaseCallBack.PurchaseResult.RESULT_OK);
                    }
                    // With the activity cleared, any verify result arriving afterward is dropped
                    // until purchase or init sets an activity again.
                    BillingManager.this.mActivity = null;
                }
            });
        }
    }

    /**
     * Skips consuming when the helper is missing or busy; the item then stays owned, and the next
     * inventory query sends it to verification again.
     */
    private void consume(Purchase purchase) {
        try {
            if (this.mHelper != null && purchase != null && !this.mHelper.isAsyncInProgress()) {
                this.mHelper.consumeAsync(purchase, this);
            }
        } catch (Exception e) {
            Log.d("v3", "consume Error: " + e.getMessage());
        }
    }

    /**
     * Only logs; a failed consume is not retried here.
     */
    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        Log.d("v3", "Consumption finished. Purchase: " + purchase + ", result: " + result);
        if (this.mHelper != null) {
            if (!result.isSuccess()) {
                Log.d("v3", "Error while consuming: " + result);
            }
            Log.d("v3", "End consumption flow.");
        }
    }

    /**
     * Returns false when no helper exists; otherwise returns the helper's answer on whether it
     * handled this request.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("v3", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (this.mHelper == null) {
            return false;
        }
        return this.mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Disposes and drops the helper, swallowing dispose errors; afterward purchase reports
     * unsupported billing until init runs and setup succeeds again.
     */
    public void onDestory() {
        if (this.mHelper != null) {
            try {
                this.mHelper.dispose();
            } catch (Exception e) {
            }
            this.mHelper = null;
        }
        this.isBillingSupport = false;
        this.mActivity = null;
    }

    /**
     * Returns true for every purchase, so the payload checks in the query and purchase callbacks
     * never reject one.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }

    /**
     * Performs the network post off the UI thread, reading and writing BillingManager fields,
     * iggid included, from that thread.
     */
    class VerifyThread extends Thread {
        private VerifyFinishedListener listener;
        Purchase purchase;

        public VerifyThread(Purchase purchase, VerifyFinishedListener listener) {
            this.listener = listener;
            this.purchase = purchase;
        }

        @Override
        public void run() {
            super.run();
            Map<String, String> paramList = new HashMap<>();
            paramList.put("signed_data", this.purchase.getOriginalJson());
            paramList.put("signature", this.purchase.getSignature());
            paramList.put("gameid", BillingManager.this.game_id);
            // A missing or "0" user id falls back to the "iggid" entry in PreferencesUtils' file,
            // read through mActivity, and the fallback is stored back in the field.
            if ("0".equals(BillingManager.this.iggid) || TextUtils.isEmpty(BillingManager.this.iggid)) {
                BillingManager.this.iggid = PreferencesUtils.getString(BillingManager.this.mActivity, "iggid");
            }
            paramList.put("u_id", BillingManager.this.iggid);
            try {
                paramList.put("device_id", BillingManager.this.imei);
                paramList.put("client_ver", BillingManager.this.clientVersion);
            } catch (Exception e) {
            }
            // Posts the six parameters to the CashShopUrlBack address; a null or empty response
            // ends the thread with no callback, leaving the purchase unconsumed.
            String response = NetTool.httpPost(BillingManager.this.callbackUrl, paramList);
            Log.d("v3", "Server Verify: " + response);
            if (response == null || response.length() <= 0) {
                Log.d("v3", "verify response is null");
                return;
            }
            try {
                // Expects a JSON object with an integer code, so {"code":0} calls
                // onVerifyFinished(purchase, 0); unparsable text or a missing code is printed and
                // no callback fires.
                int result = new JSONObject(response).getInt("code");
                if (this.listener != null) {
                    this.listener.onVerifyFinished(this.purchase, result);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Receives a purchase attempt's outcome, sometimes directly from purchase and sometimes later
     * from the billing callbacks.
     */
    public static interface PurchaseCallBack {

        public enum PurchaseResult {
            RESULT_OK,
            RESULT_UNSUPPORT_BLILING,
            RESULT_TRYAGAIN_LATER,
            RESULT_UNKNOW_ERROR
        }

        void onPurchaseBack(PurchaseResult purchaseResult);
    }

    /**
     * Receives the store result, sku and purchase once a store purchase succeeds and before the
     * server verifies it.
     */
    public static interface VerifyPurchaseFinishCallBack {
        void onVerifyPurchaseFinishBack(boolean success, String sku, Purchase purchase);
    }

    /**
     * Parses the config_arb.xml asset on every call and returns the named attribute of the first
     * Layout element; a missing element or attribute throws NullPointerException, and asset or
     * parse errors pass to the caller.
     */
    public static String getConfigXml(Context context, String node) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        InputStream is = context.getAssets().open("config_arb.xml");
        Document document = db.parse(is);
        return document.getElementsByTagName("Layout").item(0).getAttributes().getNamedItem(node).getNodeValue();
    }
}
