/*
 * Stores, changes and reads shopping lists in the ShoppingLists table, with reads going through
 * View_ShoppingLists via the base provider. create returns the insert's row id, while update and
 * delete select a row by appending its numeric id to "_id=" and report whether any row changed.
 * getCursorAdapter hands all rows to a lookup adapter that displays the name column.
 */
package com.galrolix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.widget.CursorAdapter;

public class ShoppingListsDataProvider extends BaseDataProvider {
    
	private static final String DATABASE_TABLE 			= "ShoppingLists";
	private static final String DATABASE_VIEW_TABLE		= "View_ShoppingLists";

	public static final String KEY_NAME					= "name";
	public static final String KEY_SHOPPING_LIST_ID 	= "_id";
	public static final String KEY_COMMENT 				= "note";
	public static final String KEY_UPDATED_TIME 		= "updated_time";

	public static final String DEFAULT_PARENT_ID = "-1";
	
	private static final String [] FIELDS = new String[] {
        KEY_SHOPPING_LIST_ID,
        KEY_NAME,
        KEY_COMMENT,
        KEY_UPDATED_TIME
	};

	public ShoppingListsDataProvider(Context ctx) {
		super(ctx, DATABASE_TABLE, FIELDS);
	}
	
    /**
     * Create a new shopping list
     * If the shopping list is successfully created return the new rowId for that list, otherwise return
     * a -1 to indicate failure.
     * 
     * @return rowId or -1 if failed
     */
    public long create(String name, String comment, String updated_time) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, name);
        initialValues.put(KEY_COMMENT, comment);
        initialValues.put(KEY_UPDATED_TIME, updated_time);

        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

	/**
	 * Overwrites name, note and updated_time together; passing null for any of them stores null
	 * rather than keeping the old value.
	 */
	public boolean update(long rowId, String name, String comment, String updated_time) {
        ContentValues args = new ContentValues();
        args.put(KEY_NAME, name);
        args.put(KEY_COMMENT, comment);
        args.put(KEY_UPDATED_TIME, updated_time);
        
        return mDb.update(DATABASE_TABLE, args, KEY_SHOPPING_LIST_ID + "=" + rowId, null) > 0;
	}

    public boolean delete(long rowId) {
        // Deletes only the list row itself; nothing here touches items that point to it through
        // shopping_list_id.
        return mDb.delete(DATABASE_TABLE, KEY_SHOPPING_LIST_ID + "=" + rowId, null) > 0;        
    }

    public Cursor fetch(long rowId) throws SQLException {

    	String whereClause = KEY_SHOPPING_LIST_ID + "=" + rowId;
    	return fetch(whereClause);
    }

	@Override
	protected String getViewTableName() {
		return DATABASE_VIEW_TABLE;
	}
	
	/**
	 * Supplies the name column as the text the lookup adapter displays for each row.
	 */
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
}
