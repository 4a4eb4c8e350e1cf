/*
 * Lets a subclass sell a product by calling purchaseProduct with its id. The purchase flow runs
 * with request code 10001 and an empty payload, and the listener below receives the result.
 * mHelper is built in onCreate, so purchaseProduct works only after onCreate has run.
 */
package com.galrolix.financemanager.billing;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;

import com.google.inappbilling.util.IabHelper;
import com.google.inappbilling.util.IabResult;
import com.google.inappbilling.util.Purchase;
import com.galrolix.bases.BaseActivity;
import com.galrolix.financemanager.R;

/**
 * Base of the screens that sell products. A finished purchase is saved through
 * InAppBillingHelper; a failed or cancelled one saves nothing and tells the user.
 */
public abstract class BaseGoogleInAppBillingAcivity extends BaseActivity implements GooglePurchaseInterface
{
	private static final String TAG        = BaseGoogleInAppBillingAcivity.class.getSimpleName();
	private static final int    RC_REQUEST = 10001;

	private IabHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mHelper = new IabHelper(this);
	}

	@Override
	public void purchaseProduct(String productId)
	{
		mHelper.launchPurchaseFlow(this, productId, RC_REQUEST, mPurchaseFinishedListener, "");
	}

	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			// Success alone is not enough: a successful result with no Purchase object falls to
			// the failure branch, so savePurchase is never handed null.
			if (result.isSuccess() && purchase != null)
			{
				InAppBillingHelper.getInstance().savePurchase(purchase);
			}
			else
			{
				// Every failure reason shows the same billing-not-supported dialog; the result's
				// own message goes only to the log.
				Log.d(TAG, "Purchase not made: " + result.getMessage());
				new AlertDialog.Builder(BaseGoogleInAppBillingAcivity.this)
						.setTitle(R.string.billing_not_supported_title)
						.setMessage(R.string.billing_not_supported_message)
						.setPositiveButton(android.R.string.ok, null)
						.show();
			}
		}
	};
}
