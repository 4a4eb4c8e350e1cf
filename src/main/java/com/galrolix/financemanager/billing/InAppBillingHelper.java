/*
 * Answers whether in-app products have been bought by querying a local purchase database, and
 * records purchases into it. A single lazily created instance holds the database, and init must
 * set it from a Context before any query or save method runs, since those all dereference it.
 * Products can be checked by their id string, or by a string resource id looked up in a fixed map.
 * The remove-ads check passes if any one of three products was bought.
 */
package com.galrolix.financemanager.billing;

import android.content.Context;
import android.database.Cursor;

import com.google.inappbilling.util.Purchase;
import com.galrolix.financemanager.R;

import java.util.TreeMap;

public class InAppBillingHelper
{
	public static String product_id_remove_ads                = "product_id_remove_ads";
	public static String product_id_export_full_data_to_pdf   = "product_id_export_full_data_to_pdf";
	public static String product_id_all_features              = "product_id_all_features";
	public static String product_id_backup_restore            = "product_id_backup_restore";

	private static String[] productIds = new String[] { product_id_remove_ads, product_id_export_full_data_to_pdf
		, product_id_all_features, product_id_backup_restore };

	private static InAppBillingHelper aInAppBillingHelper = null;

	private PurchaseDatabase aPurchaseDatabase;

	/**
	 * Maps string resource ids to product id strings; an id not in the map makes
	 * haveBoughtProductByTitleID return false without touching the database.
	 */
	TreeMap<Integer, String>  mapProductIDsAndTitleIDs = new TreeMap<Integer, String>();

	private InAppBillingHelper()
	{
		mapProductIDsAndTitleIDs.put(R.string.product_id_remove_ads, product_id_remove_ads);
		mapProductIDsAndTitleIDs.put(R.string.product_id_export_full_data_to_pdf, product_id_export_full_data_to_pdf);
		mapProductIDsAndTitleIDs.put(R.string.product_id_all_features, product_id_all_features);
		mapProductIDsAndTitleIDs.put(R.string.product_id_backup_restore, product_id_backup_restore);
	}

	public static InAppBillingHelper getInstance()
	{
		if(aInAppBillingHelper == null)
		{
			aInAppBillingHelper = new InAppBillingHelper();
		}

		return aInAppBillingHelper;
	}

	public void init(Context context)
	{
		aPurchaseDatabase = new PurchaseDatabase(context);
	}

	public String[] getAllProductIds()
	{
		return productIds;
	}

	/**
	 * True only when the database returns a non-null cursor with at least one row for the id; the
	 * cursor is closed before returning.
	 */
	public boolean haveBoughtProductID(String productID)
	{
		boolean ret = false;
		Cursor cursor = aPurchaseDatabase.queryLastTimePurchasedItem(productID);
		if (cursor != null)
		{
			if (cursor.getCount() > 0)
			{
				ret = true;
			}
			else
			{
				ret = false;
			}
			cursor.close();
		}

		return ret;
	}

	public boolean haveBoughtProductByTitleID(int titleID)
	{
		boolean ret = false;
		String productID = mapProductIDsAndTitleIDs.get(titleID);
		if(productID != null)
		{
			ret = haveBoughtProductID(productID);
		}

		return ret;
	}

	/**
	 * Builds an item from the first row only and returns null when the cursor is null or empty;
	 * quantity is never filled in, so it stays 0.
	 */
	public ProductItem getProductItem(String productID)
	{
		ProductItem item = null;
		Cursor cursor = aPurchaseDatabase.queryLastTimePurchasedItem(productID);
		if (cursor != null)
		{
			if (cursor.moveToNext())
			{
				item = new ProductItem();

				item.productId = cursor.getString(cursor.getColumnIndex("productId"));
				item.purchaseTime = cursor.getLong(cursor.getColumnIndex("purchaseTime"));
			}
			cursor.close();
		}

		return item;
	}

	public boolean haveBoughtProduct(String productID)
	{
		boolean ret = false;
		Cursor cursor = aPurchaseDatabase.queryLastTimePurchasedItem(productID);
		if (cursor != null)
		{
			if (cursor.getCount() > 0)
			{
				ret = true;
			}
			else
			{
				ret = false;
			}
			cursor.close();
		}

		return ret;
	}

	/**
	 * Any of remove ads, backup restore or PDF export counts; the loop stops at the first one
	 * found, so later products are not queried.
	 */
	public boolean haveBoughtRemoveAdsProduct()
	{
		boolean ret = false;
		String[] removeAdsProducts = new String[]
		{
			product_id_remove_ads, product_id_backup_restore, product_id_export_full_data_to_pdf
		};

		for(String productID : removeAdsProducts)
		{
			if(!ret && !haveBoughtProductID(productID))
			{
				ret = false;
			}
			else
			{
				ret = true;
			}

			if(ret)
			{
				break;
			}
		}

		return ret;
	}

	/**
	 * Copies the purchase's order id, sku, state, time and payload into the database and returns
	 * updatePurchase's result unchanged.
	 */
	public int savePurchase(Purchase purchase)
	{
		return aPurchaseDatabase.updatePurchase(purchase.getOrderId(), purchase.getSku(),
												Consts.PurchaseState.valueOf(purchase.getPurchaseState()),
												purchase.getPurchaseTime(), purchase.getDeveloperPayload());
	}
}
