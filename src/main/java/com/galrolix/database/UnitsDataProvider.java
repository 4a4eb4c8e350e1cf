/*
 * Stores, changes and reads unit names in the units table, which serves as both the write table
 * and the view, so reads see the raw table. getDropdownItems turns every row into an id and title
 * pair whose title is passed through UnitLocalizedHelper and then sorts the list, while
 * getCursorAdapter shows the stored names unlocalized through a lookup adapter.
 */
package com.galrolix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.widget.CursorAdapter;

import com.galrolix.widget.HSDropdownItem;

import java.util.Collections;
import java.util.Vector;

public class UnitsDataProvider extends BaseDataProvider {
    
	private static final String DATABASE_TABLE 			= "units";
	/**
	 * Same name as the write table, so getViewTableName sends reads to units directly.
	 */
	private static final String DATABASE_VIEW_TABLE		= "units";

	public static final String KEY_NAME					= "name";
	public static final String KEY_ID 	= "_id";

	public static final String DEFAULT_PARENT_ID = "-1";
	
	private static final String [] FIELDS = new String[] {
        KEY_ID,
        KEY_NAME,
	};

	public UnitsDataProvider(Context ctx) {
		super(ctx, DATABASE_TABLE, FIELDS);
	}
	
    /**
     * Create a new unit name
     * If the unit name is successfully created return the new rowId for that unit, otherwise return
     * a -1 to indicate failure.
     * 
     * @param name the name of the unit
     * @return rowId or -1 if failed
     */
    public long create(String name) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, name);

        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

	public boolean update(long rowId, String name) {
        ContentValues args = new ContentValues();
        args.put(KEY_NAME, name);
        
        return mDb.update(DATABASE_TABLE, args, KEY_ID + "=" + rowId, null) > 0;
	}

    public boolean delete(long rowId) {
        return mDb.delete(DATABASE_TABLE, KEY_ID + "=" + rowId, null) > 0;        
    }

    public Cursor fetch(long rowId) throws SQLException {

    	String whereClause = KEY_ID + "=" + rowId;
    	return fetch(whereClause);
    }

	public Vector<HSDropdownItem> getDropdownItems()
	{
		Vector<HSDropdownItem> data = new Vector<HSDropdownItem>();
		Cursor cursorUnits = null;
		
		if(cursorUnits == null)
		{
			cursorUnits = this.fetchAll();
		}
		
		if(cursorUnits != null)
		{
			// Stepping back first lets the moveToNext loop begin at the first row even if the
			// cursor was already positioned on it.
			cursorUnits.moveToPrevious();

			// One helper serves the whole loop, so its resource map is built once per call rather
			// than once per row.
			UnitLocalizedHelper localizedHelper = new UnitLocalizedHelper(this.getContext());
			while(cursorUnits.moveToNext())
			{
				String code = cursorUnits.getString(cursorUnits.getColumnIndex(KEY_ID));
				String title  = cursorUnits.getString(cursorUnits.getColumnIndex(KEY_NAME));
				
				// The id column is read as text and becomes the item code; a stored name like "kg"
				// becomes its localized text, and other names pass through unchanged.
				HSDropdownItem item = new HSDropdownItem(code, localizedHelper.getLocalizedString(title));
				
				data.add(item);
			}
			
			// Sorting happens after localization, so the comparator sees the titles the user
			// reads.
			Collections.sort(data, new HSDropdownItem.HSDropdownItemComparator());
			
			cursorUnits.close();
		}
	
		return data;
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
			// The adapter shows the stored name column, not the localized text used by the
			// dropdown.
			return KEY_NAME;
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public CursorAdapter getCursorAdapter() {
		return new FullNameDataLookupListAdapter(this.getContext(), this.fetchAll());
	}
}
