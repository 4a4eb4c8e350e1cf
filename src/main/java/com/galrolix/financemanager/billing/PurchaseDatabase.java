package com.galrolix.financemanager.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Purchases saved by InAppBillingHelper, one row per order, in a database file of their own so a
 * restore of the app's data leaves them alone.
 */
public class PurchaseDatabase
{
	private static final String DATABASE_NAME    = "purchase.db";
	private static final int    DATABASE_VERSION = 1;
	private static final String PURCHASE_TABLE   = "purchases";

	private static final String ORDER_ID          = "orderId";
	private static final String STATE             = "state";
	private static final String PRODUCT_ID        = "productId";
	private static final String PURCHASE_TIME     = "purchaseTime";
	private static final String DEVELOPER_PAYLOAD = "developerPayload";

	private DatabaseHelper mDatabaseHelper;

	public PurchaseDatabase(Context context)
	{
		mDatabaseHelper = new DatabaseHelper(context);
	}

	/**
	 * The latest PURCHASED row of the product (columns productId and purchaseTime), or no row.
	 */
	public Cursor queryLastTimePurchasedItem(String productId)
	{
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		return db.query(PURCHASE_TABLE, new String[] { PRODUCT_ID, PURCHASE_TIME },
						PRODUCT_ID + " = ? AND " + STATE + " = ?",
						new String[] { productId, String.valueOf(Consts.PurchaseState.PURCHASED.ordinal()) },
						null, null, PURCHASE_TIME + " DESC", "1");
	}

	/**
	 * Saves the order (replacing an earlier row of the same order) and returns how many orders of
	 * the product are now PURCHASED.
	 */
	public int updatePurchase(String orderId, String productId, Consts.PurchaseState state, long purchaseTime,
							  String developerPayload)
	{
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ORDER_ID, orderId);
		values.put(PRODUCT_ID, productId);
		values.put(STATE, state.ordinal());
		values.put(PURCHASE_TIME, purchaseTime);
		values.put(DEVELOPER_PAYLOAD, developerPayload);
		db.replace(PURCHASE_TABLE, null, values);

		Cursor cursor = db.query(PURCHASE_TABLE, new String[] { ORDER_ID },
								 PRODUCT_ID + " = ? AND " + STATE + " = ?",
								 new String[] { productId, String.valueOf(Consts.PurchaseState.PURCHASED.ordinal()) },
								 null, null, null);
		int quantity = cursor.getCount();
		cursor.close();
		return quantity;
	}

	private class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL("CREATE TABLE " + PURCHASE_TABLE + " (" + ORDER_ID + " TEXT PRIMARY KEY, " + STATE + " INTEGER, "
					   + PRODUCT_ID + " TEXT, " + PURCHASE_TIME + " INTEGER, " + DEVELOPER_PAYLOAD + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}
}
