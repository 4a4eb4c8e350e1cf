/*
 * Shows transactors in a list, tracks which row is current, and opens the create, modify and
 * filter dialogs. The list listeners record the row id and position in mCurrentID and mCurrentPos,
 * and modify and delete check these against -1 before acting. loadData, refresh and incoming
 * "Filter" messages all go through processFilter. processFilter turns the Intent's string extras
 * into a SQL where clause, fetches the matching rows, replaces the list adapter and sends a
 * "ChangeStatusMessage" with the row count. The last filter Intent is kept in mDefaultSelect so
 * that a refresh reapplies it.
 */
package com.galrolix.module.transactor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.galrolix.bases.BaseDialog;
import com.galrolix.bases.BaseModifyDialog;
import com.galrolix.bases.BaseModule;
import com.galrolix.bases.ConfirmDialog;
import com.galrolix.database.TransactorDataProvider;
import com.galrolix.financemanager.R;
import com.galrolix.utility.CommonUtil;

import java.util.Vector;

public class TransactorModule extends BaseModule
{
	private ListView				mList;
	private BaseDialog				mDlg;
	private TransactorDataProvider	mDbHelper;
	/**
	 * -1 means no row is current. It equals NO_THING_TO_DELETE, the bound that modify and delete
	 * compare against.
	 */
	private long					mCurrentID	= -1;
	private int						mCurrentPos;

	private long					NO_THING_TO_DELETE	= -1;
	/**
	 * Starts as an empty Intent with no extras, so the first load builds no conditions and passes
	 * a null where clause to fetch.
	 */
	private Intent					mDefaultSelect;

	public TransactorModule(Context context)
	{
		super(context, R.layout.transactor_module);
		mList = (ListView) findViewById(R.id.transactor_module_list);
		mList.setOnFocusChangeListener(new OnListFocusChangeListener());
		mList.setOnKeyListener(new OnListItemKeyListener());
		mList.setOnItemLongClickListener(new OnListtemLongClickListener());
		mList.setOnItemClickListener(new OnListItemClickListener());
		mDefaultSelect = new Intent();
		mDbHelper = (TransactorDataProvider) getDataProvider();
		loadData();
	}

	public class OnListItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			mCurrentID = id;
			// The position comes from the list's selection, not from the clicked position. With no
			// selection it is -1, which delete treats as no row.
			mCurrentPos = mList.getSelectedItemPosition();
			modify();
		}

	}

	public class OnListtemLongClickListener implements AdapterView.OnItemLongClickListener
	{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int row, long id)
		{
			mCurrentID = id;
			mCurrentPos = row;
			// Returning false leaves the long click unconsumed, so the list can go on to show the
			// context menu registered through registerContextMenu.
			return false;
		}

	}

	private class OnListFocusChangeListener implements View.OnFocusChangeListener
	{

		@Override
		public void onFocusChange(View view, boolean hasFocus)
		{
			if (hasFocus)
			{
				mCurrentID = mList.getSelectedItemId();
				mCurrentPos = mList.getSelectedItemPosition();
			}
		}

	}

	private class OnListItemKeyListener implements View.OnKeyListener
	{
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event)
		{
			if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP)
			{
				mCurrentID = mList.getSelectedItemId();
				mCurrentPos = mList.getSelectedItemPosition();
			}
			// Returning false lets the list still handle the key and move its selection.
			return false;
		}
	}

	@Override
	public void modify()
	{
		if (mCurrentID > NO_THING_TO_DELETE)
		{
			mDlg = new TransactorModifyDialog(getContext());
			((BaseModifyDialog) mDlg).setKeyID(mCurrentID);
			mDlg.show();
		}
	}

	@Override
	public void create()
	{
		mDlg = new TransactorCreateDialog(getContext());
		mDlg.show();
	}

	@Override
	public void delete()
	{
		// Both checks are needed: the id guards the database delete, and the position is used to
		// read the row shown in the confirmation.
		if (mCurrentID > NO_THING_TO_DELETE && mCurrentPos >-1)
		{
			// The list's adapter is a SimpleCursorAdapter, whose item is its cursor moved to that
			// position, so the following reads come from that row.
			Cursor row = (Cursor) mList.getItemAtPosition(mCurrentPos);

			String content = "\t\t\t\t" + getResources().getString(R.string.string_transactor);
			content += "\n";
			content += getResources().getString(R.string.transactor_module_grid_header_name);
			content += ": ";
			content += row.getString(row.getColumnIndex("Name"));
			content += "\n";
			content += getResources().getString(R.string.transactor_module_grid_header_address);
			content += ": ";
			content += row.getString(row.getColumnIndex("Address"));
			content += "\n";
			content += getResources().getString(R.string.transactor_module_grid_header_comment);
			content += ": ";
			content += row.getString(row.getColumnIndex("Comment"));

			ConfirmDialog.confirmYesToDelete(content, new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (mDbHelper.delete(mCurrentID))
					{
						// Clearing the id makes modify and delete do nothing until another row is
						// chosen; refresh then reloads with the current filter.
						mCurrentID = NO_THING_TO_DELETE;
						refresh();
					}
				}
			}, getContext());
		}
	}

	@Override
	public void refresh()
	{
		loadData();
	}

	@Override
	public void filter()
	{
		mDlg = new TransactorFilterDialog(getContext());
		mDlg.show();
	}

	private void loadData()
	{
		processFilter(mDefaultSelect);
	}

	@Override
	public int getTitleId()
	{
		return R.string.transactor_module_title;
	}

	@Override
	public void addedToParentView()
	{
		registerContextMenu();
	}

	private void registerContextMenu()
	{
		Intent msg = new Intent();
		int[] viewIds = { R.id.transactor_module_list };
		msg.putExtra("RegisterContextMenu", viewIds);
		sendMessage(msg);
	}

	@Override
	protected void processMessage(Intent msg)
	{
		super.processMessage(msg);
		if (msg.hasExtra("Filter"))
		{
			// Storing the Intent is what makes later refresh calls reapply this filter instead of
			// showing all rows.
			mDefaultSelect = msg;
			processFilter(msg);
		}
	}

	private void processFilter(Intent msg)
	{
		String where = null;
		Vector<String> conditions = new Vector<String>();
		String mName = msg.getStringExtra("Name");
		String mAddress = msg.getStringExtra("Address");
		String mPhone = msg.getStringExtra("Phone");
		String mBirthday = msg.getStringExtra("Birthday");
		String mComment = msg.getStringExtra("Comment");
		if (mName != null)
			conditions.add("Name LIKE '%" + mName.replaceAll("'", "''") + "%'");
		if (mAddress != null)
			conditions.add("Address LIKE '%" + mAddress.replaceAll("'", "''") + "%'");
		if (mPhone != null)
			conditions.add("Phone LIKE '%" + mPhone.replaceAll("'", "''") + "%'");
		if (mBirthday != null)
			conditions.add("Birthday LIKE '%" + mBirthday.replaceAll("'", "''") + "%'");
		if (mComment != null)
			conditions.add("Comment LIKE '%" + mComment.replaceAll("'", "''") + "%'");

		// Each condition is wrapped in parentheses and joined with AND, so Name "a" and Phone "5"
		// give (Name LIKE '%a%') AND (Phone LIKE '%5%'). With no conditions, where stays null.
		for (String condition : conditions)
		{
			if (where != null)
				where += " AND (" + condition + ")";
			else
				where = "(" + condition + ")";
		}

		Cursor cursor = mDbHelper.fetch(where);
		loadDataFromCursor(cursor);
		CommonUtil.setCascadeAnimation(mList);
		Intent msgChangeStatus = new Intent();
		// The row count is appended straight after the resource text, with no separator added
		// here.
		String total = getResources().getString(R.string.string_total) + cursor.getCount();
		msgChangeStatus.putExtra("ChangeStatusMessage", total);
		sendMessage(msgChangeStatus);
	}
	
	private void loadDataFromCursor(Cursor cursor)
	{
		// Uses the same view id the constructor used for mList.
		ListView list = (ListView) findViewById(R.id.transactor_module_list);
		String[] from = { "Name", "Address", "Phone", "Comment" };

		SimpleCursorAdapter filteredData = new SimpleCursorAdapter(getContext(), R.layout.transactor_module_list_row, cursor, from, new int[] {
				R.id.transactor_module_list_field_name, R.id.transactor_module_list_field_address, R.id.transactor_module_list_field_phone,
				R.id.transactor_module_list_field_comment });
		// The cursor of the adapter being replaced is read no more.
		if (list.getAdapter() != null)
			((SimpleCursorAdapter) list.getAdapter()).getCursor().close();
		list.setAdapter(filteredData);
	}
}
