package com.galrolix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.widget.CursorAdapter;

import com.galrolix.widget.HSDropdownItem;

import java.util.Collections;
import java.util.Vector;

/**
 * Data access for Transactor records. Besides lookups by name, it offers lookups and dropdown
 * items keyed by address.
 */
public class TransactorDataProvider extends BaseDataProvider {
	
	private static final String DATABASE_TABLE 			= "Transactor";
	private static final String DATABASE_VIEW_TABLE		= "View_Transactor";

	public static final String KEY_PERSONID 		= "_id";
	public static final String KEY_NAME 			= "Name";
	public static final String KEY_ADDRESS 			= "Address";
	public static final String KEY_PHONE 			= "Phone";
	public static final String KEY_BIRTHDAY 		= "Birthday";
	public static final String KEY_COMMENT 			= "Comment";
	
	/**
	 * Column list handed to the base class. Its order does not have to follow the order create
	 * writes in.
	 */
	private static final String [] FIELDS = new String[] {
			KEY_PERSONID, 
		    KEY_NAME,
		    KEY_ADDRESS,
		    KEY_PHONE,
		    KEY_BIRTHDAY,
		    KEY_COMMENT
	};

	public TransactorDataProvider(Context ctx) {
		super(ctx, DATABASE_TABLE, FIELDS);
	}
	
    /**
     * Create a new transactor
     * If the transactor is successfully created return the new rowId for that transactor, otherwise return
     * a -1 to indicate failure.
     * 
     * @param name the name of the transactor
     * @return rowId or -1 if failed
     */
    public long create(String name, String address, String phone, String birthday, String comment)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, name);
        initialValues.put(KEY_ADDRESS, address);
        initialValues.put(KEY_PHONE, phone);
        initialValues.put(KEY_BIRTHDAY, birthday);
        initialValues.put(KEY_COMMENT, comment);
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
	 * Update the transactor using the details provided. The transactor to be updated is
	 * specified using the rowId, and it is altered to use the values passed in
	 * 
	 * @param rowId id of transactor to update
	 * @param name value to set transactor name to
	 * @param address value to set transactor address to
	 * @return true if the transactor was successfully updated, false otherwise
	 */
	public boolean update(long rowId, String name, String address, String phone, String birthday, String comment)
	{
        ContentValues args = new ContentValues();
        args.put(KEY_NAME, name);
        args.put(KEY_ADDRESS, address);
        args.put(KEY_PHONE, phone);
        args.put(KEY_BIRTHDAY, birthday);
        args.put(KEY_COMMENT, comment);

        return mDb.update(DATABASE_TABLE, args, KEY_PERSONID + "=" + rowId, null) > 0;
	}
    
    /**
     * Delete the transactor with the given rowId
     * 
     * @param rowId id of transactor to delete
     * @return true if deleted, false otherwise
     */
    public boolean delete(long rowId) {
        return mDb.delete(DATABASE_TABLE, KEY_PERSONID + "=" + rowId, null) > 0;        
    }

	@Override
	protected String getViewTableName() {
		return DATABASE_VIEW_TABLE;
	}

    /**
     * Return a Cursor over the transactor that matches the given rowId
     * 
     * @param rowId id of transactor to retrieve
     * @return Cursor over the matching transactor
     */
    public Cursor fetch(long rowId) throws SQLException {

    	String selection = KEY_PERSONID + "=" + rowId;
    	return fetch(selection);
    }

    /**
     * Lookup adapter that displays the Address column instead of Name.
     */
    protected class AddressDataLookupListAdapter extends DataLookupListAdapter {

		public AddressDataLookupListAdapter(Context context, Cursor c) {
			super(context, c);
		}
		
		@Override
		protected String getDisplayFieldName() {
			return KEY_ADDRESS;
		}
	}
	
	/**
	 * The fetchAll cursor goes to the adapter unclosed, since the adapter keeps reading from it.
	 */
	public CursorAdapter getAddressCursorAdapter() {
		return new AddressDataLookupListAdapter(this.getContext(), this.fetchAll());
	}
	
	/**
	 * Builds one dropdown item per transactor, with the _id as text for the code and Name as the
	 * title, sorted with HSDropdownItemComparator. Returns an empty vector, never null, when there
	 * are no rows.
	 */
	public Vector<HSDropdownItem> getDropdownItems()
	{
		Vector<HSDropdownItem> data = new Vector<HSDropdownItem>();
		Cursor cursorTransactors = null;
		
		if(cursorTransactors == null)
		{
			cursorTransactors = this.fetchAll();
		}
		
		if(cursorTransactors != null)
		{
			// On a fresh cursor this keeps the position before the first row, so the loop reads
			// from row 0.
			cursorTransactors.moveToPrevious();
			while(cursorTransactors.moveToNext())
			{
				String code = cursorTransactors.getString(cursorTransactors.getColumnIndex(KEY_PERSONID));
				String title  = cursorTransactors.getString(cursorTransactors.getColumnIndex(KEY_NAME));
				
				HSDropdownItem item = new HSDropdownItem(code, title);
				
				data.add(item);
			}
			
			Collections.sort(data, new HSDropdownItem.HSDropdownItemComparator());
			
			// The cursor can be closed here because every value has already been copied into the
			// items.
			cursorTransactors.close();
		}
	
		return data;
	}
	
	/**
	 * Same as getDropdownItems but titled by Address. Several items can therefore share a title,
	 * and a transactor without an address gets a null title.
	 */
	public Vector<HSDropdownItem> getAddressDropdownItems()
	{
		Vector<HSDropdownItem> data = new Vector<HSDropdownItem>();
		Cursor cursorTransactors = null;
		
		if(cursorTransactors == null)
		{
			cursorTransactors = this.fetchAll();
		}
		
		if(cursorTransactors != null)
		{
			cursorTransactors.moveToPrevious();
			while(cursorTransactors.moveToNext())
			{
				String code = cursorTransactors.getString(cursorTransactors.getColumnIndex(KEY_PERSONID));
				String title  = cursorTransactors.getString(cursorTransactors.getColumnIndex(KEY_ADDRESS));
				
				HSDropdownItem item = new HSDropdownItem(code, title);
				
				data.add(item);
			}
			
			Collections.sort(data, new HSDropdownItem.HSDropdownItemComparator());
			
			cursorTransactors.close();
		}
	
		return data;
	}
}
