/*
 * Shows shopping lists in a ListView and handles the create, modify, delete, filter and refresh
 * actions for them. Rows come from getBaseFields with a where clause that processFilter builds
 * from mDefaultSelect. That Intent starts empty and is replaced whenever a "Filter" message
 * arrives. Tapping or long pressing a row records mCurrentPos and mCurrentID, which modify and
 * delete act on, and a tap also opens the shopping items module for that list.
 */
package com.galrolix.module.tools.shopping;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrolix.bases.BaseDialog;
import com.galrolix.bases.BaseModifyDialog;
import com.galrolix.bases.BaseModule;
import com.galrolix.bases.ConfirmDialog;
import com.galrolix.database.BaseRecord;
import com.galrolix.database.ShoppingListsDataProvider;
import com.galrolix.factory.ModuleFactory;
import com.galrolix.financemanager.R;

import java.util.List;
import java.util.Vector;

public class ShoppingListsModule extends BaseModule {
	private BaseDialog mDlg;
	
	/**
	 * Marks "no row selected". delete refuses to act while mCurrentID is at or below this value,
	 * and refresh resets the selection to it.
	 */
	private long NO_THING_TO_DELETE = -1;
	private long mCurrentID = this.NO_THING_TO_DELETE;
	private int mCurrentPos;
	
	private ShoppingListsDataProvider mDataProvider;
	
	private ListView mList;
	private ShoppingListAdapter shoppingListAdapter;
	/**
	 * This list is shared with ShoppingListAdapter as its backing list, so each load must refill
	 * this same instance rather than replace it.
	 */
	private Vector<BaseRecord> shoppingLists;
	
	/**
	 * Holds the last filter Intent applied. An Intent with no extras produces no where clause, and
	 * refresh reuses whatever filter is stored here.
	 */
	private Intent mDefaultSelect;
	
	public ShoppingListsModule(Context context, Bundle data) {
		super(context, R.layout.shopping_lists_module);
		
		this.mList = (ListView) this.findViewById(R.id.category_module_list);
		this.mList.setOnItemLongClickListener(new OnListtemLongClickListener());
		this.mList.setOnItemClickListener(new OnListItemClickListener());
		
		this.mDefaultSelect = new Intent();
		
		this.mDataProvider = (ShoppingListsDataProvider) this.getDataProvider();
		
		this.loadData();
	}
	
	@Override
	public void create() {
		this.mDlg = new ShoppingListsCreateDialog(this.getContext());
		this.mDlg.show();
	}
	
	@Override
	public void modify() {
		this.mDlg = new ShoppingListsModifyDialog(getContext());
        ((BaseModifyDialog)this.mDlg).setKeyID(this.mCurrentID);
        this.mDlg.show();
	}
	
	@Override
	public void delete() {
		if (this.mCurrentID <= this.NO_THING_TO_DELETE 
			|| this.mCurrentPos <= -1)
			return;
		
		// The record is looked up by position to build the confirmation text, while the deletion
		// itself uses mCurrentID.
		BaseRecord f = this.shoppingLists.get(this.mCurrentPos);
		
		String content = "\t\t\t\t" + this.getResources().getString(R.string.shopping_list);
		
		content += "\n";
		content += this.getResources().getString(R.string.category_module_grid_header_name);
		content += ": " + f.values.get("name");
		
		content += "\n";
		content += this.getResources().getString(R.string.category_module_grid_header_comment);
		content += ": " + f.values.get("note");
		
		ConfirmDialog.confirmYesToDelete(content, 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ShoppingListsModule.this.mDataProvider.delete(
								ShoppingListsModule.this.mCurrentID)) {
							
							ShoppingListsModule.this.mCurrentID = ShoppingListsModule.this.NO_THING_TO_DELETE;
							ShoppingListsModule.this.refresh();
						}
					}
		}, getContext());
	}
	
	@Override
	public void refresh() {
		this.mCurrentID = this.NO_THING_TO_DELETE;
		this.loadData();
	}
	
	@Override
	public void filter() {
		this.mDlg = new ShoppingListsFilterDialog(this.getContext());
		this.mDlg.show();
	}
	
	@Override
	public int getTitleId() {
		return R.string.shopping_category_module_title;
	}
	
	@Override
	protected void processMessage(Intent msg) {
		super.processMessage(msg);
		
		// Only messages carrying the "Filter" marker change the stored filter. Every message,
		// including these, also goes through super.processMessage.
		if (msg.hasExtra("Filter")) {
			this.mDefaultSelect = msg;
			this.processFilter(msg);
		}
		
		return;
	}
	
	private void loadData() {
		this.processFilter(this.mDefaultSelect);
	}
	
	private void processFilter(Intent msg) {
		String where = null;
		Vector<String> v = new Vector<String>();
		
		String name = msg.getStringExtra("name");
		String comment = msg.getStringExtra("note");
		
		// Each filter value is matched as a substring, with single quotes doubled. For example,
		// the name "Bob's" gives "(name LIKE '%Bob''s%')". An empty string still adds a condition,
		// '%%'.
		if (name != null) {
			v.add("(name LIKE '%" + name.replaceAll("'", "''") + "%')");
		}
		
		if (comment != null) {
			v.add("note LIKE '%" + comment.replaceAll("'", "''") + "%'");
		}
		
		// Each condition is wrapped in parentheses and joined with AND. With only the name above,
		// where becomes "((name LIKE '%Bob''s%'))", and with no conditions it stays null.
		for (String con : v) {
			if (where != null) {
				where += " AND (" + con + ")";
			} else {
				where = "(" + con + ")";
			}
		}
		
		
		if (this.shoppingLists == null) {
			this.shoppingLists = this.mDataProvider.getBaseFields(where);
		} else {
			// Clearing and refilling keeps the Vector that the adapter already holds, so
			// notifyDataSetChanged below picks up the new rows.
			this.shoppingLists.clear();
			this.shoppingLists.addAll(this.mDataProvider.getBaseFields(where));
		}
		

		if (this.shoppingListAdapter == null) {
			this.shoppingListAdapter 
				= new ShoppingListAdapter(this.getContext(), R.layout.shopping_lists_module_list_row, 
					R.id.textViewName, shoppingLists);
			this.mList.setAdapter(this.shoppingListAdapter);
		} else {
			this.shoppingListAdapter.notifyDataSetChanged();
		}
		
		String total = this.getResources().getString(R.string.string_total) + this.shoppingLists.size();
		this.showMessageOnStatusBar(total);
	}
	
	@Override
	public void addedToParentView() {
		this.registerContextMenu();
	}
	
	private void registerContextMenu() {
		// Sends the list's view id so the host can register the list for a context menu. This runs
		// once the module is attached to its parent view.
		Intent msg = new Intent();
		int[] viewIds = {
				R.id.category_module_list,
		};
		msg.putExtra("RegisterContextMenu", viewIds);
		this.sendMessage(msg);
	}
	
	private class ShoppingListAdapter extends ArrayAdapter<BaseRecord> {
		List<BaseRecord> objects;
		
		public ShoppingListAdapter(Context context, int resource,
				int textViewResourceId, List<BaseRecord> objects) {
			super(context, resource, textViewResourceId, objects);
			
			this.objects = objects;
		}
		
		@Override
	    public long getItemId(int position) {
	        // Row ids are parsed from the record's "_id" string, and the long-click listener
	        // receives this value as its id argument.
	        String id = this.objects.get(position).values.get("_id");
	        return Long.parseLong(id);
	    }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super.getView inflates or reuses the row layout. Both text views are then
			// overwritten, and names are numbered from 1, so position 0 shows "1. " followed by
			// the name.
			View v = super.getView(position, convertView, parent);
			
			BaseRecord field = this.objects.get(position);
			
			TextView textView = (TextView) v.findViewById(R.id.textViewName);
			String val = field.values.get("name");
			textView.setText(String.format("%d. %s", position + 1, val));
			
			val = field.values.get("note");
			textView = (TextView) v.findViewById(R.id.textViewComment);
			textView.setText(val);
			
			return v;
		}
	}
	
	public class OnListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int row, long id) {
			
			BaseRecord record = ShoppingListsModule.this.shoppingLists.get(row);
			
			ShoppingListsModule.this.mCurrentPos = row;
			// The selection is stored before the items module opens, so delete and modify still
			// target this row afterwards.
			ShoppingListsModule.this.mCurrentID = Long.parseLong(record.values.get("_id"));
			
			String shoppingListName = record.values.get("name");
			
			Bundle data = new Bundle();
			data.putLong("shopping_list_id", ShoppingListsModule.this.mCurrentID);
			data.putString("shopping_list_name", shoppingListName);
			ShoppingListsModule.this.showModule(ModuleFactory.MODULE_SHOPPING_ITEMS, data);
		}
	}
	
	public class OnListtemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int row,
				long id) {
			// Returning false leaves the long press unconsumed, so the registered context menu can
			// still open on the row.
			ShoppingListsModule.this.mCurrentID = id;
			ShoppingListsModule.this.mCurrentPos = row;
            return false;
		}
	};
}
