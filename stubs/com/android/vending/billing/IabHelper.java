/*
 * Stand-in for the in-app billing helper (Google Play billing). No store is reachable here: every
 * purchase answers unpaid, and no purchase result ever comes back to handleActivityResult.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(boolean paid, String sku);
    }

    public IabHelper(Context context) {
    }

    public void launchPurchaseFlow(Activity activity, String sku, OnPurchaseFinishedListener listener) {
        listener.onPurchaseFinished(false, sku);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
