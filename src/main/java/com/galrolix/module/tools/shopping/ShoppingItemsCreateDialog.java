/*
 * Collects a new shopping item's name, comment, quantity, price and unit, and stores it under the
 * list id given to the constructor. The constructor gets the item and unit data providers and
 * binds the controls; onCreate then fills the name suggestions and the unit dropdown. On add,
 * getData reads and checks the fields into member values and the item provider creates the row. On
 * success a refresh message is sent and a static counter grows; once the counter reaches the
 * limit, closing the dialog shows a fullscreen ad.
 */
package com.galrolix.module.tools.shopping;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.EditText;

import com.galrolix.bases.BaseActivity;
import com.galrolix.bases.BaseCreateDialog;
import com.galrolix.database.ShoppingItemsDataProvider;
import com.galrolix.database.UnitsDataProvider;
import com.galrolix.factory.DataProviderFactory;
import com.galrolix.financemanager.R;
import com.galrolix.utility.DateUtil;
import com.galrolix.widget.HSDropdownItem;
import com.galrolix.widget.HSDropdownView;

public class ShoppingItemsCreateDialog extends BaseCreateDialog {
	public ShoppingItemsCreateDialog(Context context, long shoppingListId) {
		super(context, R.layout.shopping_items_create_dialog);
		setTitle(R.string.create_a_shopping_item);
		mShoppingListId = shoppingListId;
		mDataProvider = (ShoppingItemsDataProvider) DataProviderFactory.create(R.layout.shopping_items_module, getContext());
		mUnitAdapter = (UnitsDataProvider) DataProviderFactory.create(R.layout.units_module, getContext());
		bindControls();
		bindEvents();
	}

	private AutoCompleteTextView mcName;
	private EditText mcComment;
	private EditText mcPrice;
	private EditText mcQuantity;
	private HSDropdownView mcSpinnerUnits;

	private ShoppingItemsDataProvider mDataProvider;
	private UnitsDataProvider mUnitAdapter;
	private void bindControls() {
		mcName = (AutoCompleteTextView) findViewById(R.id.edit_name);
		mcComment = (EditText) findViewById(R.id.edit_comment);
		mcQuantity = (EditText) findViewById(R.id.edit_quantity);
		mcPrice = (EditText) findViewById(R.id.edit_price);
		mcSpinnerUnits = (HSDropdownView) findViewById(R.id.spinnerUnits);
	}

	private void bindEvents() {
		OnNameItemClickListener nameClickListener = new OnNameItemClickListener();
		OnMyItemSelectedListener itemSelectedListener = new OnMyItemSelectedListener();

		mcName.setOnItemClickListener(nameClickListener);

		mcName.setOnItemSelectedListener(itemSelectedListener);
		mcSpinnerUnits.setOnItemSelectedListener(itemSelectedListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	private void initData() {

		// Name suggestions come from the item provider's cursor adapter, and the unit dropdown is
		// filled from the unit provider's items.
		CursorAdapter adapter = mDataProvider.getCursorAdapter();
		mcName.setAdapter(adapter);
		mcName.setCompletionHint(getContext().getResources().getString(R.string.type_start_star_to_display_all));
		mcSpinnerUnits.setDropdownData(mUnitAdapter.getDropdownItems());
	}

	@Override
	protected void OnAddClicked() {
		// Nothing is written when getData fails; it has already put the reason in the status text.
		if (getData()) {
			turnOnAdding();

			// A result above -1 counts as success. The add then counts toward the ad, switches to
			// the success state and sends a RefreshData message.
			if (mDataProvider.create(mName, mQuantity, mComment, mUnitId, mShoppingListId, mPrice, DateUtil.getCurrentTime()) > -1) {
				numberShowFullscreenClicked++;
				turnOnAddSuccessfully();
				Intent msg = new Intent();
				msg.putExtra("RefreshData", "RefreshData");
				sendMessage(msg);
			} else {
				turnOnAddFail();
			}
		}
	}


	private String mName;
	private String mComment;

	private double mPrice = 0;
	private double mQuantity;
	private long mShoppingListId = -1;
	private long mUnitId = -1;

	/**
	 * Copies the controls into the member fields and returns whether they are valid. An empty name
	 * fails and skips number parsing. An empty quantity becomes 1 and an empty price becomes 0.
	 * For example, name "Milk", quantity "" and price "2.5" give quantity 1 and price 2.5, while
	 * price "abc" returns false and shows the price message. If both numbers are bad, only the
	 * quantity message shows, because the price is parsed only while bResult is still true.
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
		// With no unit selected the unit id is -1; otherwise the selected item's code is parsed as
		// the id.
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

	/*
	 * Counts successful adds since the last fullscreen ad; once it reaches 4,
	 * closing the dialog shows the ad and resets the count.
	 */
	private static int numberShowFullscreenClicked = 0;
	@Override
	protected void OnCloseClicked() {
		// The counter is static, so adds from every instance of this dialog in the process count
		// toward the same limit.
		if (numberShowFullscreenClicked < NUMBER_CLICKED_TO_SHOW_FULL_SCREEN_AD) {
			super.OnCloseClicked();
		} else {
			numberShowFullscreenClicked = 0;
			((BaseActivity) getParentContext()).showFullscreenAd();
			super.OnCloseClicked();
		}
	}

	public class OnMyItemSelectedListener implements AdapterView.OnItemSelectedListener {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int row, long id) {
			}
	
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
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
