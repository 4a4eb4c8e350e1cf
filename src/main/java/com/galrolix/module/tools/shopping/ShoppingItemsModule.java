/*
 * Shows one shopping list as two list views: pending items, fetched from the data provider with 0,
 * and done items, fetched with 1, both for the list id taken from the constructor's bundle.
 * Tapping a row stores that row's database id and index, then re-renders the adapter so only that
 * row shows its button bar. The buttons hide the bar, edit, delete, or change the item's status
 * and move its record between the two vectors without a reload. Each adapter wraps the same Vector
 * the module refills in place. isProcessDoneItem tells the shared modify, delete and refresh
 * methods which list's selection to use, and every change reprints the quantity-times-price
 * totals.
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
import com.galrolix.database.ShoppingItemsDataProvider;
import com.galrolix.database.UnitLocalizedHelper;
import com.galrolix.financemanager.R;
import com.galrolix.utility.DateUtil;

import java.util.List;
import java.util.Vector;

public class ShoppingItemsModule extends BaseModule {
	/**
	 * Marks the pending list as having no selected row; the other selection fields use the same -1
	 * value written as a literal.
	 */
	private long NO_THING_TO_DELETE = -1L;
	private long mCurrentID = NO_THING_TO_DELETE;
	/**
	 * Index into shoppingItems of the row whose button bar is open, or -1 for none; it is paired
	 * with mCurrentID, and delete and Done remove the record at this index.
	 */
	private int mClickedRow = -1;
	/**
	 * Done-list counterpart of mClickedRow: an index into doneItems paired with mCurrentDoneID.
	 */
	private int mClickedDoneRow = -1;
	private long mCurrentDoneID = -1L;
	private long mShoppingListId = -1;
	private String mShoppingListName = null;
 	/**
 	 * Chooses which selection modify, delete and refresh act on; done-row buttons set it to true,
 	 * while pending-row Edit and Delete, and create, set it to false.
 	 */
 	private boolean isProcessDoneItem = false;

	private BaseDialog mDlg;
	private Vector<BaseRecord> shoppingItems;
	private Vector<BaseRecord> doneItems;
	private ShoppingItemListAdapter shoppingItemsAdapter;
	private DoneItemListAdapter doneItemsAdapter;
	private ShoppingItemsDataProvider mDataProvider;
	private ListView mShoppingItemListView, mDoneItemListView;
	/**
	 * The last filter intent; it starts with no extras, so processFilter builds no conditions and
	 * loads every pending item.
	 */
	private Intent mDefaultSelect;
	UnitLocalizedHelper unitLocalizedHelper;

	public ShoppingItemsModule(Context context, Bundle args) {
		super(context, R.layout.shopping_items_module);
		unitLocalizedHelper = new UnitLocalizedHelper(context);
		// Without args the list id stays -1 and the header text is left as the layout sets it.
		if (args != null) {
			mShoppingListId = args.getLong("shopping_list_id");
			mShoppingListName = args.getString("shopping_list_name");

			TextView textViewShoppingItemName = (TextView) findViewById(R.id.textViewShoppingItemName);
			textViewShoppingItemName.setText(mShoppingListName);
		}

		hideStatusBar();
		bindControls();
		bindEvents();
		mDefaultSelect = new Intent();
		// The provider must be set before loadData, because both loaders query it, and
		// bindControls must already have run so the adapters have list views to attach to.
		mDataProvider = (ShoppingItemsDataProvider) getDataProvider();
		loadData();
	}

	private void bindEvents() {
		mShoppingItemListView.setOnItemClickListener(new OnShoppingListItemClickListener());
		mDoneItemListView.setOnItemClickListener(new OnDoneShoppingListItemClickListener());
	}

	private void bindControls() {
		mShoppingItemListView = (ListView) findViewById(R.id.listViewShoppingItems);
		mDoneItemListView = (ListView) findViewById(R.id.listViewDoneItems);
	}

	@Override
	public void create() {
		isProcessDoneItem = false;
		mDlg = new ShoppingItemsCreateDialog(getContext(), mShoppingListId);
		mDlg.show();
	}

	@Override
	public void modify() {
		// The dialog receives the id from whichever list was last acted on; if that list has no
		// selection, the id passed is -1.
		mDlg = new ShoppingItemsModifyDialog(getContext());
		if (isProcessDoneItem)
			((BaseModifyDialog) mDlg).setKeyID(mCurrentDoneID);
		else
			((BaseModifyDialog) mDlg).setKeyID(mCurrentID);

		mDlg.show();
	}

	@Override
	public void delete() {
		// The record is read only to build the confirmation text; the deletion itself happens
		// later in the callback, using the selection fields as they stand when the user confirms.
		BaseRecord field;
		if (isProcessDoneItem)
			field = doneItems.get(mClickedDoneRow);
		else
			field = shoppingItems.get(mClickedRow);
		String content = "\t\t\t\t"
				+ getResources().getString(R.string.shopping_item);
		content += "\n"
				+ getResources().getString(
						R.string.category_module_grid_header_name) + ": "
				+ field.values.get("name");
		content += "\n"
				+ getResources().getString(
						R.string.category_module_grid_header_comment) + ": "
				+ field.values.get("note");

		ConfirmDialog.confirmYesToDelete(content, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Click OK button
				if (isProcessDoneItem && mDataProvider.delete(mCurrentDoneID)) {
					// Delete done item
					doneItems.remove(mClickedDoneRow);
					// The selection is cleared so no later button reuses the index or id of a row
					// that is gone; if the provider's delete returns false, neither list changes.
					mCurrentDoneID = -1L;
					mClickedDoneRow = -1;
					doneItemsAdapter.notifyDataSetChanged();
					showDoneItemsTotal();
				} else if (!isProcessDoneItem && mDataProvider.delete(mCurrentID)) {
					// Delete shopping item
					shoppingItems.remove(mClickedRow);
					mCurrentID = -1L;
					mClickedRow = -1;
					shoppingItemsAdapter.notifyDataSetChanged();
					showShoppingItemsTotal();
				}
			}
		}, getContext());
	}

	@Override
	public void refresh() {
		// Both selections are cleared, but only the list named by isProcessDoneItem is reloaded;
		// the pending list re-runs the last stored filter.
		mCurrentID = -1L;
		mClickedRow = -1;
		mCurrentDoneID = -1L;
		mClickedDoneRow = -1;
		if (isProcessDoneItem) {
			loadDoneItems();
			showDoneItemsTotal();
		} else {
			processFilter(mDefaultSelect);
			showShoppingItemsTotal();
		}
	}

	@Override
	public void filter() {
		mDlg = new ShoppingListsFilterDialog(getContext());
		mDlg.show();
	}
	@Override
	public int getTitleId() {
		return R.string.shopping_list;
	}

	@Override
	protected void processMessage(Intent msg) {
		super.processMessage(msg);
		// Only messages carrying a "Filter" extra are handled here; the intent is stored so later
		// refreshes repeat the same filter, and the pending selection is dropped because row
		// indices change.
		if(msg.hasExtra("Filter"))
		{
			mDefaultSelect = msg;
			mCurrentID = NO_THING_TO_DELETE;
			mClickedRow = -1;
			
			processFilter(msg);
			showShoppingItemsTotal();
		}
	}

	/**
	 * Both vectors must be filled before the totals are shown, since getTotal iterates them.
	 */
	private void loadData() {
		processFilter(mDefaultSelect);
		loadDoneItems();

		showDoneItemsTotal();
		showShoppingItemsTotal();
	}

	private void showShoppingItemsTotal() {
		TextView textView = (TextView) findViewById(R.id.textViewTotal1);
		double total = getTotal(shoppingItems);
		// Two decimals, formatted with the default locale, so the separator may be a comma.
		textView.setText(String.format("%.2f", total));
	}

	private void showDoneItemsTotal() {
		TextView textView = (TextView) findViewById(R.id.textViewTotal2);
		double total = getTotal(doneItems);
		textView.setText(String.format("%.2f", total));
	}

	/**
	 * Adds getAmount for each record; an empty list gives 0. For example, items 2 × 1.50 and 3 ×
	 * "" give 3.00 + 0 = 3.00.
	 */
	private double getTotal(Vector<BaseRecord> fields) {
		double ret = 0;
		for (BaseRecord field : fields) {
			ret += getAmount(field);
		}
		return ret;
	}
	
	/**
	 * The first call keeps the provider's vector, which the adapter then wraps; later calls refill
	 * that same vector, so the existing adapter sees the new rows after notifyDataSetChanged.
	 */
	private void loadDoneItems() {
		// Get data from data source
		if (doneItems == null)
			doneItems = mDataProvider.getItems(mShoppingListId, 1, false, null);
		else {
			doneItems.clear();
			doneItems.addAll(mDataProvider.getItems(mShoppingListId, 1, false, null));
		}

		// Create view
		if (doneItemsAdapter == null) {
			doneItemsAdapter = new DoneItemListAdapter(getContext(),
					R.layout.shopping_items_module_done_item_list_row,
					R.id.textViewName, doneItems);

			mDoneItemListView.setAdapter(doneItemsAdapter);
		} else
			doneItemsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds an SQL where clause from the "name" and "note" extras, doubling single quotes. For
	 * example, name Tom's gives "((name LIKE '%Tom''s%'))", and adding note x appends " AND ((note
	 * LIKE '%x%'))". With neither extra, where stays null.
	 */
	private void processFilter(Intent msg) {
		String where = null;
		Vector<String> conditions = new Vector<String>();

		// SPECIFIC QUERY FOR THIS SCREEN
		String name = msg.getStringExtra("name");
		String comment = msg.getStringExtra("note");
		if (name != null)
			conditions.add("(name LIKE '%" + name.replaceAll("'", "''") + "%')");
		if (comment != null)
			conditions.add("note LIKE '%" + comment.replaceAll("'", "''") + "%'");
		
		// Append clauses
		for (String con : conditions) {
			if (where != null) {
				where += " AND (" + con + ")";
			} else
				where = "(" + con + ")";
		}

		// Get data from data source
		if (shoppingItems == null)
			shoppingItems = mDataProvider.getItems(mShoppingListId, 0, true, where);
		else {
			// Refills in place rather than reassigning, because the adapter holds this vector.
			shoppingItems.clear();
			shoppingItems.addAll(mDataProvider.getItems(mShoppingListId, 0, true, where));
		}

		if (shoppingItemsAdapter == null)  {
			shoppingItemsAdapter = new ShoppingItemListAdapter(
					getContext(),
					R.layout.shopping_items_module_list_row,
					R.id.textViewName, shoppingItems);
			mShoppingItemListView.setAdapter(shoppingItemsAdapter);
		}
		else
			shoppingItemsAdapter.notifyDataSetChanged();
	}

	/**
	 * A missing or non-numeric quantity or price counts as 0, because Double.parseDouble throws on
	 * null and on bad text and both cases are caught. For example, "2" and "1.5" give 3.0, while
	 * "abc" and "4" give 0.
	 */
	private double getAmount(BaseRecord field) {
		double quantity = 0.0;
		double price = 0.0;
		
		try {
			quantity = Double.parseDouble(field.values.get("quantity"));
		} catch (Exception e) {
			quantity = 0.0;
		}
		
		try {
			price = Double.parseDouble(field.values.get("price"));
		} catch (Exception e) {
			price = 0.0;
		}
		
		return quantity * price;
	}
	
	public class OnShoppingListItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int row, long id) {
			BaseRecord field;
			field = shoppingItems.get(row);
			// The id comes from the record's "_id" text, not from the adapter's id argument; the
			// row index is kept so Done and Delete can remove the in-memory record.
			mCurrentID = Long.parseLong(field.values.get("_id"));
			mClickedRow = row;
			// Re-rendering opens the bar on this row and closes it on any row that was open
			// before.
			shoppingItemsAdapter.notifyDataSetChanged();
		}
	}

	private class ShoppingItemListAdapter extends
			ArrayAdapter<BaseRecord> {
		List<BaseRecord> objects;

		public ShoppingItemListAdapter(Context context, int resource,
				int textViewResourceId, List<BaseRecord> objects) {
			super(context, resource, textViewResourceId, objects);
			this.objects = objects;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// super.getView inflates or recycles the row and writes the record's toString into
			// textViewName; the lines below overwrite it.
			View v = super.getView(position, convertView, parent);

			BaseRecord field = objects.get(position);
			// Fill name and index
			TextView textViewName = (TextView) v.findViewById(R.id.textViewName);
			String name = field.values.get("name");
			// Numbering is 1-based by position, for example "1. Milk".
			textViewName.setText(String.format("%d. %s", position + 1, name));

			// Fill quantity
			TextView textViewQuantity = (TextView) v.findViewById(R.id.textViewQuantity);
			String quantity = field.values.get("quantity");
			textViewQuantity.setText(quantity);
			
			// Fill unit
			TextView textViewUnit = (TextView) v.findViewById(R.id.textViewUnit);
			String text = field.values.get("unit");
			text = unitLocalizedHelper.getLocalizedString(text);
			textViewUnit.setText(text);
			
			// Fill price
			TextView textViewAmount = (TextView) v.findViewById(R.id.textViewAmount);
			text = String.format("%.2f", getAmount(field));
			textViewAmount.setText(text);

			// Fill comment
			String note = field.values.get("note");
			View noteGroupView = v.findViewById(R.id.noteGroupView);
			// Visibility is set in both branches because a recycled row view may still show a
			// previous row's note.
			if (note == null || note.length() <= 0)
				noteGroupView.setVisibility(View.GONE);
			else {
				noteGroupView.setVisibility(View.VISIBLE);
				
				TextView textViewComment = (TextView) v.findViewById(R.id.textViewComment);
				textViewComment.setText(note);
			}

			View viewGroup = v.findViewById(R.id.viewGroupButtons);
			// Only the selected row shows buttons, and its listeners are attached again on each
			// bind; the handlers act on mCurrentID and mClickedRow, not on the stored row.
			if (mClickedRow == position) {
				OnViewClickListener lOnViewClickListener = new OnViewClickListener(position);
				viewGroup.setVisibility(View.VISIBLE);
				viewGroup.findViewById(R.id.buttonHide).setOnClickListener(lOnViewClickListener);
				viewGroup.findViewById(R.id.buttonEdit).setOnClickListener(lOnViewClickListener);
				viewGroup.findViewById(R.id.buttonDelete).setOnClickListener(lOnViewClickListener);
				viewGroup.findViewById(R.id.buttonDone).setOnClickListener(lOnViewClickListener);
			} else
				viewGroup.setVisibility(View.GONE);

			return v;
		}

		public class OnViewClickListener implements View.OnClickListener {
			int row;

			public OnViewClickListener(int row) {
				this.row = row;
			}

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.buttonHide:
					mCurrentID = -1L;
					mClickedRow = -1;
					// Clearing the selection and re-rendering closes the bar.
					shoppingItemsAdapter.notifyDataSetChanged();
					break;
				case R.id.buttonEdit:
					isProcessDoneItem = false;
					modify();
					break;
				case R.id.buttonDelete:
					isProcessDoneItem = false;
					delete();
					break;
				case R.id.buttonDone:
					// Status 1 marks the item as done
					if (mDataProvider.updateStatusOfItem(
							mCurrentID,
							DateUtil.getCurrentTime(), 1)) {
						// On success the record moves to the top of the done list without a
						// reload; if the provider update fails, nothing changes.
						BaseRecord field = shoppingItems.remove(mClickedRow);
						mCurrentID = -1L;
						mClickedRow = -1;

						// Refresh UI
						shoppingItemsAdapter.notifyDataSetChanged();

						doneItems.add(0, field);
						// Inserting at index 0 shifts every done row down by one, so an open done
						// selection at index 2 becomes 3 and stays on the same record.
						if (mClickedDoneRow >= 0)
							mClickedDoneRow++;
						doneItemsAdapter.notifyDataSetChanged();

						// Update total
						showShoppingItemsTotal();
						showDoneItemsTotal();
					}
					break;
				}
			}
		}
	}

	public class OnDoneShoppingListItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int row, long id) {
			BaseRecord field;
			field = doneItems.get(row);
			// Same as the pending listener, but it fills the done-list selection fields.
			mCurrentDoneID = Long.parseLong(field.values.get("_id"));
			mClickedDoneRow = row;
			doneItemsAdapter.notifyDataSetChanged();
		}
	}

	private class DoneItemListAdapter extends
			ArrayAdapter<BaseRecord> {
		List<BaseRecord> objects;

		public DoneItemListAdapter(Context context, int resource,
				int textViewResourceId, List<BaseRecord> objects) {
			super(context, resource, textViewResourceId, objects);
			this.objects = objects;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = super.getView(position, convertView, parent);

			BaseRecord field = objects.get(position);
			// Fill name and index
			TextView textViewName = (TextView) v.findViewById(R.id.textViewName);
			String name = field.values.get("name");
			textViewName.setText(String.format("%d. %s", position + 1, name));

			// Fill quantity
			TextView textViewQuantity = (TextView) v.findViewById(R.id.textViewQuantity);
			String quantity = field.values.get("quantity");
			textViewQuantity.setText(quantity);
			
			// Fill unit
			TextView textViewUnit = (TextView) v.findViewById(R.id.textViewUnit);
			String text = field.values.get("unit");
			text = unitLocalizedHelper.getLocalizedString(text);
			textViewUnit.setText(text);
			
			// Fill price
			TextView textViewAmount = (TextView) v.findViewById(R.id.textViewAmount);
			text = String.format("%.2f", getAmount(field));
			textViewAmount.setText(text);

			// Fill comment
			String note = field.values.get("note");
			View noteGroupView = v.findViewById(R.id.noteGroupView);
			if (note == null || note.length() <= 0)
				noteGroupView.setVisibility(View.GONE);
			else {
				noteGroupView.setVisibility(View.VISIBLE);

				TextView textViewComment = (TextView) v.findViewById(R.id.textViewComment);
				textViewComment.setText(note);
			}

			View buttonGroup = v.findViewById(R.id.viewGroupButtons);
			// Done rows get a Cancel button in place of Done; it moves the item back.
			if (mClickedDoneRow == position) {
				buttonGroup.setVisibility(View.VISIBLE);
				OnViewClickListener l = new OnViewClickListener(position);
				buttonGroup.findViewById(R.id.buttonHide).setOnClickListener(l);
				buttonGroup.findViewById(R.id.buttonEdit).setOnClickListener(l);
				buttonGroup.findViewById(R.id.buttonDelete).setOnClickListener(l);
				buttonGroup.findViewById(R.id.buttonCancel).setOnClickListener(l);
			} else
				buttonGroup.setVisibility(View.GONE);

			return v;
		}

		public class OnViewClickListener implements View.OnClickListener {
			int row;

			public OnViewClickListener(int row) {
				this.row = row;
			}

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.buttonHide:
					// Only the index is cleared here; mCurrentDoneID keeps its value.
					mClickedDoneRow = -1;
					doneItemsAdapter.notifyDataSetChanged();
					break;
				case R.id.buttonEdit:
					isProcessDoneItem = true;
					modify();
					break;
				case R.id.buttonDelete:
					isProcessDoneItem = true;
					delete();
					break;
				case R.id.buttonCancel:
					// Status 0 moves the item back to the shopping list
					if (mDataProvider.updateStatusOfItem(
							mCurrentDoneID, DateUtil.getCurrentTime(), 0 )) {
						// Reverse of Done: the record is removed from doneItems and inserted at
						// the top of shoppingItems.
						BaseRecord field = doneItems.remove(mClickedDoneRow);
						mCurrentDoneID = -1L;
						mClickedDoneRow = -1;

						// Refresh UI
						doneItemsAdapter.notifyDataSetChanged();

						shoppingItems.add(0, field);
						// Shifts an open pending selection by one to follow the record inserted at
						// index 0.
						if (mClickedRow >= 0)
							mClickedRow++;
						shoppingItemsAdapter.notifyDataSetChanged();

						// Update total
						showShoppingItemsTotal();
						showDoneItemsTotal();
					}
					break;
				}
			}
		}
	}
}
