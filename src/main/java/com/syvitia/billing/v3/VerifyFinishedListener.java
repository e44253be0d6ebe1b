/*
 * Carries a purchase and the server's integer verification code back from VerifyThread.
 */
package com.syvitia.billing.v3;

interface VerifyFinishedListener {
    void onVerifyFinished(Purchase purchase, int code);
}
