/*
 * Shows the category table in a list and drives create, modify, delete and filter actions on it.
 * The four list listeners record the tapped, long-pressed or selected row in mCurrentID and
 * mCurrentPos, and modify and delete act on the last row recorded. Every load goes through
 * processFilter. It turns the extras of an Intent into a SQL where clause, fetches a cursor, swaps
 * that cursor into the list adapter and posts the row count as a status message. The last filter
 * Intent is kept in mDefaultSelect, so refresh and a successful delete reload with the same
 * conditions.
 */
package com.galrolix.module.category;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.galrolix.bases.BaseDialog;
import com.galrolix.bases.BaseModifyDialog;
import com.galrolix.bases.BaseModule;
import com.galrolix.bases.ConfirmDialog;
import com.galrolix.database.CategoryDataProvider;
import com.galrolix.financemanager.R;
import com.galrolix.utility.CommonUtil;

import java.util.Iterator;
import java.util.Vector;

/**
 * @fn CategoryModule
 *
 * @Class CategoryModule
 * @package com.galrolix.module.category
 * @file CategoryModule.java
 *
 */
public class CategoryModule extends BaseModule {
 
	/**
	 * @var NO_THING_TO_DELETE
	 */
	private long NO_THING_TO_DELETE = -1;
	
	/**
	 * @var mCurrentID
	 */
	private long mCurrentID = NO_THING_TO_DELETE;
	
	/**
	 * @var mCurrentPos
	 */
	private int mCurrentPos ;
    
    /**
	 * @var mList
	 */
	private ListView mList;
	
	/**
	 * @var mDbHelper
	 */
	private CategoryDataProvider mDbHelper;
	
	/**
	 * @var mDefaultSelect
	 */
	private Intent mDefaultSelect;
	
	/**
	 * @var mDlg
	 */
    private BaseDialog mDlg;
	
	/**
	 * @constructor CategoryModule
	 * @param context		the context that this class belongs to
	 *
	 */
	public CategoryModule(Context context) {
		super(context, R.layout.category_module);
	    mList = (ListView)findViewById(R.id.category_module_list);
	    mList.setOnFocusChangeListener(new OnListFocusChangeListener()); 
        mList.setOnKeyListener(new OnListItemKeyListener());
        mList.setOnItemLongClickListener(new OnListtemLongClickListener());
        mList.setOnItemClickListener(new OnListItemClickListener());
        // An Intent with no extras is the starting filter, so processFilter adds no condition and
        // passes a null where clause to fetch.
        mDefaultSelect = new Intent();
        // The cast requires this module's data provider to be a CategoryDataProvider, and
        // mDbHelper must be set before loadData below uses it.
        mDbHelper = (CategoryDataProvider) getDataProvider();
        loadData();
	}	
 
	/**
	 * Each call builds a fresh create dialog and keeps it in mDlg, replacing any earlier one.
	 */
	@Override
	public void create() {
		mDlg = new CategoryCreateDialog(getContext());
		mDlg.show();
	}
	
	@Override
	public void modify() {
		// The cast to BaseModifyDialog gives access to setKeyID, and the key is taken from
		// mCurrentID before show.
		mDlg = new CategoryModifyDialog(getContext());
		((BaseModifyDialog) mDlg).setKeyID(mCurrentID);
		mDlg.show();
	}	
	
	@Override
	public void delete() {
		// Runs only when a row has been recorded: mCurrentID must be above -1 and mCurrentPos must
		// not be -1, which is the position the list reports when nothing is selected.
		if (mCurrentID > NO_THING_TO_DELETE && mCurrentPos > -1) {
			// The adapter is a SimpleCursorAdapter, so the item at a position is its cursor moved
			// to that row. Name and Comment are read from it to show what will be removed.
			Cursor row = (Cursor) mList.getItemAtPosition(mCurrentPos);
			String content = "\t\t\t\t" + getResources().getString(R.string.string_category);
			content += "\n" + getResources().getString(R.string.category_module_grid_header_name);
			content += ": " +  row.getString(row.getColumnIndex("Name"));
			content += "\n" + getResources().getString(R.string.category_module_grid_header_comment);
			content += ": " +  row.getString(row.getColumnIndex("Comment"));
			// The row is deleted only after the user confirms, and the listener reads mCurrentID
			// at click time.
			ConfirmDialog.confirmYesToDelete(content, new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					// Only a successful delete clears the recorded id and reloads. When delete
					// returns false, the list and the recorded row stay as they were.
					if (mDbHelper.delete(mCurrentID)) {
						mCurrentID = NO_THING_TO_DELETE;
						refresh();						
					}
				}
			}, getContext());
		}
		
	}
	
	@Override
	public void refresh() {
		// Clearing the id makes delete do nothing until a row is picked again. The reload reuses
		// mDefaultSelect, so an applied filter survives a refresh.
		mCurrentID = NO_THING_TO_DELETE;
		loadData();
	}
	
	@Override
	public void filter() {
		mDlg = new CategoryFilterDialog(getContext());
		mDlg.show();
	}
	
	@Override	
	public int getTitleId() {
		return R.string.category_module_title;
	}	
	
	@Override
	protected void processMessage(Intent msg) {
		super.processMessage(msg);
		// Only messages carrying a "Filter" extra are treated as filters. They replace
		// mDefaultSelect so that later reloads keep the same conditions.
		if (msg.hasExtra("Filter")) {
			mDefaultSelect = msg;
			processFilter(msg);
		}
	}
	
	/**
	 * @fn loadData
	 *
	 */
	private void loadData() {
		processFilter(mDefaultSelect);
	}
	
	/**
	 * Process to find data with conditions from main menu
	 * @fn processFilter
	 *
	 * @param msg	The message to open module	
	 */
	private void processFilter(Intent msg) {
	   	// Each extra that is present adds one condition to v. Conditions are wrapped in
	   	// parentheses and joined with AND, and with no extras where stays null.
	   	String where = null;
       	Vector<String> v = new Vector<String>();  
       	String mCategory = msg.getStringExtra("Name");
       	String mComment = msg.getStringExtra("Comment");
     	String mSubCategory = msg.getStringExtra("ParentCatID");       	
    	// A Name value matches either the category's own name or its parent's name. An empty
    	// string still adds the condition as LIKE '%%'. Doubling single quotes keeps the value
    	// inside the SQL literal, so O'Neil becomes O''Neil.
    	if (mCategory != null) {
    		//Query all the sub - category.
    		v.add("(Name LIKE '%"
    		           + mCategory.replaceAll("'", "''") + "%') " + 
    		           "OR (ParentName LIKE '%"
    		           + mCategory.replaceAll("'", "''") + "%')");
    	}
    	// The ParentCatID extra is used as a name pattern, not an id, and is ignored when empty.
    	// When present it also requires ParentCatID > -1.
    	if ((mSubCategory != null) && (mSubCategory.length() > 0)) {
    		v.add("Name LIKE '%"
       		         + mSubCategory.replaceAll("'", "''") + "%'");
    		v.add("ParentCatID > -1");
    	}    	
    	if (mComment != null) {
    		v.add("Comment LIKE '%"
    		               + mComment.replaceAll("'", "''") + "%'");
    	} 
    	// Example: Name "Food" and Comment "x" give ((Name LIKE '%Food%') OR (ParentName LIKE
    	// '%Food%')) AND (Comment LIKE '%x%').
    	Iterator<String> it = v.iterator();
    	while(it.hasNext()){
    		String con = it.next();
    		if(where != null) {
    			where += " AND" + " (" + con + ")";
    		} else {
    			where = "(" + con + ")";
    		}
    	}
		// The fetched cursor is handed to the list adapter and is closed when loadDataFromCursor
		// next replaces that adapter.
		Cursor c = mDbHelper.fetch(where);
        loadDataFromCursor(c);
        CommonUtil.setCascadeAnimation(mList);
      	Intent msgChangeStatus = new Intent();
      	// The status text is the localized total label followed directly by the row count.
      	String total = getResources().getString(R.string.string_total) + c.getCount();
    	msgChangeStatus.putExtra("ChangeStatusMessage", total);
    	sendMessage(msgChangeStatus); 			
	}
	
	/**
	 * @fn loadDataFromCursor
	 *
	 * @param c	The cursor type
	 */
	private void loadDataFromCursor(Cursor c) {
		// Get all of the rows from the database and create the item list
		ListView list = (ListView) findViewById(R.id.category_module_list);
		// Columns are paired with view ids by array order. SimpleCursorAdapter also needs an _id
		// column in the cursor.
		String[] from = new String[] { "CategoryFullName", "Comment"};
		ListAdapter adapter = new SimpleCursorAdapter(getContext(),
				R.layout.category_module_list_row, c, from, new int[] {
						R.id.category_module_list_field_name,
						R.id.category_module_list_field_comment});
		// The cursor of the adapter being replaced is read no more.
		if (list.getAdapter() != null)
			((SimpleCursorAdapter) list.getAdapter()).getCursor().close();
		list.setAdapter(adapter);
	}
	
	
	@Override
	public void addedToParentView() {
		// Asks, through a message, for the list view to be registered for a context menu once the
		// module is in its parent view.
		registerContextMenu();
	}
	
	/**
	 * @fn registerContextMenu
	 *
	 */
	private void registerContextMenu() {
		Intent msg = new Intent();
		int viewIds[] = { R.id.category_module_list };
		msg.putExtra("RegisterContextMenu", viewIds);		
		sendMessage(msg);
    }
	
    /**
	 * @var OnListItemClickListener
	 *
	 */
	public class OnListItemClickListener implements AdapterView.OnItemClickListener {
	   /*
		* (non-Javadoc)
		* @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
		*/
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A tap records the row and then opens the modify dialog on it.
			mCurrentID = id;
			mCurrentPos = position;
			modify();
		}

	}	
	
	/**
	 * @var OnListtemLongClickListener
	 *
	 */
	public class OnListtemLongClickListener implements AdapterView.OnItemLongClickListener{

	   /*
		* (non-Javadoc)
		* @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget.AdapterView, android.view.View, int, long)
		*/
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int row, long id) {
			// Returning false leaves the long press unconsumed, so the list goes on to show its
			// context menu for the recorded row.
			mCurrentID = id;
			mCurrentPos = row;
			return false;
		}
	}
	
	/**
	 * @var OnListFocusChangeListener
	 *
	 */
	 private class OnListFocusChangeListener implements View.OnFocusChangeListener {

	 	/*
	 	 * (non-Javadoc)
	 	 * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean)
	 	 */
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only gaining focus updates the record. With nothing selected the position is -1,
			// which keeps delete from running.
			if (hasFocus) {
				mCurrentID = mList.getSelectedItemId();
				mCurrentPos = mList.getSelectedItemPosition();
			} 
		}
	 }
	
	
	/**
	 * @var OnListItemKeyListener
	 *
	 */
	private class OnListItemKeyListener implements View.OnKeyListener {

		/*
		 * (non-Javadoc)
		 * @see android.view.View.OnKeyListener#onKey(android.view.View, int, android.view.KeyEvent)
		 */
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the up and down keys update the recorded row. Returning false lets the list
			// still handle every key itself.
			if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
					|| keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				mCurrentID = mList.getSelectedItemId();
				mCurrentPos = mList.getSelectedItemPosition();
			}
			return false;
		}
	}


}
