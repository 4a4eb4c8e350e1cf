// Stands in for the Google Play in-app billing helper (com.google.inappbilling.util.IabHelper).
// There is no billing service here, so it answers unpaid: every purchase flow ends at once with
// BILLING_UNAVAILABLE and no Purchase.
package com.google.inappbilling.util;

import android.app.Activity;
import android.content.Context;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context context) {
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable, " + sku + " not purchased");
        if (listener != null) {
            listener.onIabPurchaseFinished(result, null);
        }
    }
}
