/*
 * Edits an existing shopping item identified by the inherited mKeyID. onCreate fills the name
 * suggestions and the unit dropdown, then loads the stored row into the fields and selects its
 * unit. On update, getData checks the fields, the item provider updates the row, and a RefreshData
 * message is sent on success. Any exception during the update is shown in an error dialog.
 */
package com.galrolix.module.tools.shopping;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.EditText;

import com.galrolix.bases.BaseModifyDialog;
import com.galrolix.bases.ErrorMsgDialog;
import com.galrolix.database.ShoppingItemsDataProvider;
import com.galrolix.database.UnitsDataProvider;
import com.galrolix.factory.DataProviderFactory;
import com.galrolix.financemanager.R;
import com.galrolix.utility.DateUtil;
import com.galrolix.widget.HSDropdownItem;
import com.galrolix.widget.HSDropdownView;

public class ShoppingItemsModifyDialog extends BaseModifyDialog {

	private AutoCompleteTextView mcName;
	private EditText mcComment;
	private EditText mcPrice;
	private EditText mcQuantity;

	private HSDropdownView mcSpinnerUnits;

	private ShoppingItemsDataProvider mDataProvider;
	private UnitsDataProvider mUnitAdapter;

	public ShoppingItemsModifyDialog(Context context) {
		super(context, R.layout.shopping_items_modify_dialog);
		setTitle(R.string.modify_shopping_item);
		mDataProvider = (ShoppingItemsDataProvider) DataProviderFactory.create(R.layout.shopping_items_module, getContext());
		mUnitAdapter = (UnitsDataProvider) DataProviderFactory.create(R.layout.units_module, getContext());
		bindControls();
		bindEvents();		
	}
	
	private void bindControls() {
		mcName = (AutoCompleteTextView) findViewById(R.id.edit_name);
		mcComment = (EditText) findViewById(R.id.edit_comment);
		mcQuantity = (EditText) findViewById(R.id.edit_quantity);
		mcSpinnerUnits = (HSDropdownView) findViewById(R.id.spinnerUnits);
		mcPrice = (EditText) findViewById(R.id.edit_price);
	}
	private void bindEvents() {
		OnNameItemClickListener nameClickListener = new OnNameItemClickListener();

		mcName.setOnItemClickListener(nameClickListener);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dropdown gets its unit items before loadData selects the stored unit in it.
		initData();
		loadData();
	}
	
	private void initData() {
		CursorAdapter adapter = mDataProvider.getCursorAdapter();
		mcName.setAdapter(adapter);
		mcName.setCompletionHint(getContext().getResources().getString(R.string.type_start_star_to_display_all));

		mcSpinnerUnits.setDropdownData(mUnitAdapter.getDropdownItems());
	}

	/**
	 * Reads the row for mKeyID and copies its name, note, quantity and price columns into the
	 * fields as text. Any failure is only logged and leaves the fields as they were. The finally
	 * block closes the cursor whenever fetch returned one.
	 */
	void loadData() {
		Cursor row = null;
		try {
			row = mDataProvider.fetch(mKeyID);
			mcName.setText(row.getString(row.getColumnIndex("name")));
			mcComment.setText(row.getString(row.getColumnIndex("note")));
			mcQuantity.setText(row.getString(row.getColumnIndex("quantity")));
			mcPrice.setText(row.getString(row.getColumnIndex("price")));
			
			try {
				// A unit_id that cannot be read as a long falls back to -1. The id is then passed
				// as text to select the matching dropdown entry.
				mUnitId = row.getLong(row.getColumnIndex("unit_id"));
			} catch (Exception ex) {
				mUnitId = -1;
			}
			mcSpinnerUnits.setSelectedItem("" + mUnitId);
		} catch (Exception ex) {
			ex.printStackTrace();	
		} finally {
			if (row != null)
				row.close();
		}
	}

	@Override
	protected void OnUpdateClicked() {
		try {
			// Nothing is written when getData fails. A false result from update switches to the
			// fail state. Exceptions from getData or update reach the catch below.
			if (getData()) {
				turnOnUpdating();
				boolean bUpdatedOk = mDataProvider.update(mKeyID, mName, mComment, mQuantity, mUnitId, mPrice, DateUtil.getCurrentTime());

				if (bUpdatedOk) {
					turnOnUpdateSuccessfully();
					Intent msg = new Intent();
					msg.putExtra("RefreshData", "RefreshData");
					sendMessage(msg);
				} else {
					turnOnUpdateFail();
				}
			}
		} catch (Exception ex) {
			
			ErrorMsgDialog.showError(ex, this.getContext());
		}
		
	}

	
	public String mName;
	private String mComment;
	private double mPrice = 0;
	/**
	 * Quantity starts at 1, the same value getData uses when the quantity field is empty.
	 */
	private double mQuantity = 1;
	private long mUnitId = -1;

	/**
	 * A name is required. An empty quantity gives 1 and an empty price gives 0. A number is parsed
	 * only while the earlier checks have passed, so quantity "x" with price "y" reports only the
	 * quantity error. The unit id is -1 when no unit is selected.
	 */
	private boolean getData() {
		mName = mcName.getText().toString().trim();
		mComment = mcComment.getText().toString().trim();
		
		String quantity = mcQuantity.getText().toString().trim();
		String price = mcPrice.getText().toString().trim();

		boolean bResult = (mName.length() > 0);
		if (!bResult) {
			mTextStatus.setText(R.string.name_must_be_not_empty);
		}

		if (quantity.length() <= 0) {
			mQuantity = 1;
		} else if (bResult) {
			try {
				mQuantity = Double.parseDouble(quantity);
			} catch (Exception ex) {
				bResult = false;
				mTextStatus.setText(R.string.quantity_must_be_a_number);
			}
		}
		if (price.length() <= 0) {
			mPrice = 0;
		} else if (bResult) {
			try {
				mPrice = Double.parseDouble(price);
			} catch (Exception ex) {
				bResult = false;
				mTextStatus.setText(R.string.price_must_be_a_number);
			}
		}
		
		HSDropdownItem item = mcSpinnerUnits.getSelectedItem();
		if (item == null){
			mUnitId = -1;
		} else {
			try {
				mUnitId = Long.parseLong(item.code);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return bResult;
	}
	
	class OnSubCategoryItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}

	}
	class OnNameItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	}
}
