/*
 * Stores, changes and reads shopping items in the ShoppingItems table, using the base provider's
 * mDb for writes and its fetch and fetchAll for reads through View_ShoppingItems. Each single-row
 * operation picks its row by appending the numeric id to "_id=" in the where clause. getItems
 * builds a filter on list id and status, optionally narrowed by a caller clause, and copies each
 * matching row into a BaseRecord before closing the cursor, so callers get plain records rather
 * than an open cursor. getCursorAdapter wraps all rows in a lookup adapter that shows the name
 * column.
 */
package com.galrolix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.widget.CursorAdapter;

import java.util.Vector;

public class ShoppingItemsDataProvider extends BaseDataProvider {

	private static final String DATABASE_TABLE 			= "ShoppingItems";
	private static final String DATABASE_VIEW_TABLE		= "View_ShoppingItems";

	public static final String KEY_NAME					= "name";
	public static final String KEY_SHOPPING_ITEM_ID 	= "_id";
	public static final String KEY_COMMENT 				= "note";
	public static final String KEY_QUANTITY 			= "quantity";
	public static final String KEY_UPDATED_TIME 		= "updated_time";
	public static final String KEY_UNIT					= "unit";
	public static final String KEY_UNIT_ID				= "unit_id";
	public static final String KEY_SHOPPING_LIST_ID 	= "shopping_list_id";
	public static final String KEY_SHOPPING_LIST_NAME 	= "shopping_list_name";
	public static final String KEY_PRICE				= "price";
	public static final String KEY_STATUS				= "status";

	public static final String DEFAULT_PARENT_ID = "-1";
	
	/**
	 * Column list handed to the base constructor together with the table name.
	 */
	private static final String [] FIELDS = new String[] {
        KEY_SHOPPING_ITEM_ID,
        KEY_NAME,
        KEY_COMMENT,
        KEY_QUANTITY,
        KEY_UPDATED_TIME,
        KEY_UNIT,
        KEY_SHOPPING_LIST_ID,
        KEY_UNIT_ID,
        KEY_PRICE
	};

	public ShoppingItemsDataProvider(Context ctx) {
		super(ctx, DATABASE_TABLE, FIELDS);
	}
	
    /**
     * Create a new shopping item
     * If the shopping item is successfully created return the new rowId for that item, otherwise return
     * a -1 to indicate failure.
     * 
     * @return rowId or -1 if failed
     */
    public long create(String name, double quantity, String comment, long unitId, long shopListId, double price, String updated_time) {
        // Quantity and price are stored as doubles and the ids as longs; the returned row id comes
        // straight from mDb.insert.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, name);
        initialValues.put(KEY_QUANTITY, quantity);
        initialValues.put(KEY_COMMENT, comment);
        initialValues.put(KEY_UPDATED_TIME, updated_time);
        initialValues.put(KEY_SHOPPING_LIST_ID, shopListId);
        initialValues.put(KEY_UNIT_ID, unitId);
        initialValues.put(KEY_PRICE, price);

        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

	/**
	 * Unlike create, this takes comment before quantity, and it cannot move an item to another
	 * list because shopping_list_id is not part of the update.
	 */
	public boolean update(long rowId, String name, String comment, double quantity, long unitId, double price, String updated_time) {
        ContentValues args = new ContentValues();
        args.put(KEY_NAME, name);
        args.put(KEY_COMMENT, comment);
        args.put(KEY_QUANTITY, quantity);
        args.put(KEY_UNIT_ID, unitId);
        args.put(KEY_PRICE, price);
        args.put(KEY_UPDATED_TIME, updated_time);
        
        // True when at least one row matched the id; an id with no row gives false.
        return mDb.update(DATABASE_TABLE, args, KEY_SHOPPING_ITEM_ID + "=" + rowId, null) > 0;
	}
    
    public boolean delete(long rowId) {
        return mDb.delete(DATABASE_TABLE, KEY_SHOPPING_ITEM_ID + "=" + rowId, null) > 0;        
    }

    public Cursor fetch(long rowId) throws SQLException {

    	String whereClause = KEY_SHOPPING_ITEM_ID + "=" + rowId;
    	return fetch(whereClause);
    }

	@Override
	protected String getViewTableName() {
		return DATABASE_VIEW_TABLE;
	}
	
	protected class FullNameDataLookupListAdapter extends DataLookupListAdapter {

		public FullNameDataLookupListAdapter(Context context, Cursor c) {
			super(context, c);
		}
		
		@Override
		protected String getDisplayFieldName() {
			return KEY_NAME;
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public CursorAdapter getCursorAdapter() {
		return new FullNameDataLookupListAdapter(this.getContext(), this.fetchAll());
	}
	
	/**
	 * Changes only status and updated_time, leaving every other column as it was.
	 */
	public boolean updateStatusOfItem(long itemId, String updated_time, int status)
	{
        ContentValues args = new ContentValues();
        args.put(KEY_STATUS, status);
        args.put(KEY_UPDATED_TIME, updated_time);
        
        return mDb.update(DATABASE_TABLE, args, KEY_SHOPPING_ITEM_ID + "=" + itemId, null) > 0;
	}

	public Vector<BaseRecord> getItems(long parentShoppingListId, int status, boolean treatNullAsStatus, String whereCondition)
	{
		Vector<BaseRecord> ret = new Vector<BaseRecord>();
		String whereClause;
		
		// With treatNullAsStatus set, rows whose status was never set also match; for list 5 and
		// status 0 the clause is ((shopping_list_id = '5') AND (status is null OR status = '0')).
		if(treatNullAsStatus == true)
			whereClause = String.format("((%s = '%d') AND (status is null OR status = '%d'))", 
					KEY_SHOPPING_LIST_ID, parentShoppingListId, status);
		else
			whereClause = String.format("((%s = '%d') AND (status = %d))", 
					KEY_SHOPPING_LIST_ID, parentShoppingListId, status);

		// A caller clause is ANDed on inside its own parentheses, so an OR inside it cannot widen
		// the list and status filter.
		if(whereCondition != null)
		{
			whereClause = String.format("%s AND (%s)", whereClause, whereCondition);
		}
    	Cursor cursor = fetch(whereClause);
		
		if(cursor != null)
		{
			// Stepping back first lets the moveToNext loop begin at the first row even if the
			// cursor was already positioned on it.
			cursor.moveToPrevious();
			while(cursor.moveToNext())
			{
				BaseRecord field = new BaseRecord(cursor);
				ret.add(field);
			}
			// The cursor is closed here, so the returned records are all that outlive the call.
			cursor.close();
		}
		
		return ret;
	}
}
