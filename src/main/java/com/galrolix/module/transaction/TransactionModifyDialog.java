/*
 * Edits an existing transaction using the same layout and form as creation. onCreate first puts
 * defaults in the form and loads the dropdown lists, and then loadData fetches the row for the
 * base class's mKeyID and overwrites each field with its stored value. On update, getData copies
 * the form into string fields, the amount and date are validated, and the provider updates the row
 * under the logged-in account. A successful update sends a RefreshData message. Exceptions raised
 * while loading or updating are shown in an error dialog rather than thrown.
 */
package com.galrolix.module.transaction;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.galrolix.bases.BaseModifyDialog;
import com.galrolix.bases.ErrorMsgDialog;
import com.galrolix.database.CategoryDataProvider;
import com.galrolix.database.TransactionDataProvider;
import com.galrolix.database.TransactorDataProvider;
import com.galrolix.factory.DataProviderFactory;
import com.galrolix.financemanager.R;
import com.galrolix.module.authentication.LoginDialog;
import com.galrolix.utility.CommonUtil;
import com.galrolix.widget.DateSpinner;
import com.galrolix.widget.HSDropdownItem;
import com.galrolix.widget.HSDropdownView;

import java.sql.Date;
import java.text.NumberFormat;
import java.util.Locale;

public class TransactionModifyDialog extends BaseModifyDialog {
	private TransactionDataProvider mTranAdapter = null;	
	
	private TransactorDataProvider mTranerAdapter;
	private CategoryDataProvider mCatAdapter;
	
	private EditText mcAmount;
	private DateSpinner mcDate;
	private HSDropdownView mcTransactor;
	private HSDropdownView mcCategory;
	private RadioButton mcRadioWithdrawal;
	private RadioButton mcRadioDeposit;
	private EditText mcComment;
	
	private String mTransactor;
	private String mCategory;
	private String mAmount;
	private String mDate;
	private String mType; 
	private String mComment;
	
	public TransactionModifyDialog(Context context) {
		// Reuses the create layout, so bindControls looks up the same view IDs as the create
		// dialog.
		super(context, R.layout.transaction_create_dialog);
		
		setTitle(R.string.transaction_modify_dialog_title);
		
		mTranAdapter = (TransactionDataProvider)DataProviderFactory.create(R.layout.transaction_module, context);
		mTranerAdapter = (TransactorDataProvider)DataProviderFactory.create(R.layout.transactor_module, getContext());
		mCatAdapter = (CategoryDataProvider)DataProviderFactory.create(R.layout.category_module, getContext());
		
		bindControls();
		bindEvents();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		// loadData must run after initData, so the stored values overwrite the defaults and the
		// dropdowns already hold their lists when the stored codes are selected.
		loadData();
	}
	
	private void bindControls() {
		mcRadioWithdrawal = (RadioButton)findViewById(R.id.radio_withdrawal);
		mcRadioDeposit = (RadioButton)findViewById(R.id.radio_deposit);
		
		mcAmount = (EditText)findViewById(R.id.edit_amount);
		mcDate = (DateSpinner)findViewById(R.id.edit_date);
		mcTransactor = (HSDropdownView)findViewById(R.id.spinnerTransactor);
		mcCategory = (HSDropdownView)findViewById(R.id.spinnerCategory);
		mcComment = (EditText)findViewById(R.id.edit_comment);
	}
	
	private void bindEvents() {
		mcRadioWithdrawal.setOnClickListener(new OnRadioClicked());
		mcRadioDeposit.setOnClickListener(new OnRadioClicked());
		
		findViewById(R.id.txtTransactor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mcTransactor.showPopup();
			}
		});
		
		findViewById(R.id.txtCategory).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mcCategory.showPopup();
			}
		});
	}

	@Override
	protected void OnUpdateClicked() {
		// Any exception from validation or from the provider ends in an error dialog instead of
		// escaping the click handler.
		try
		{
			if (getData()) {
				boolean checkdataOk = true;
				
				// The date is checked only if the amount passes, so at most one notice shows per
				// click.
				if (CommonUtil.isGreaterthanZero(mAmount)) {
					checkdataOk = true;
					
					if (CommonUtil.isValidDate(mDate)) {
						checkdataOk = true;
					} else {
						checkdataOk = false;
						turnOnInvalidDate();
					}
				} else {
					checkdataOk = false;
					turnOnInvalidAmount();
				}
				
				if (checkdataOk) {
					turnOnUpdating();
					
					// mKeyID picks the row to change, and the transactor and category are dropdown
					// codes or null.
					boolean bUpdatedOk = mTranAdapter.update(mKeyID, mDate, LoginDialog.mAcctID, mAmount, 
							mComment, mType, mTransactor, mCategory);
					if(bUpdatedOk)
					{
						turnOnUpdateSuccessfully();
						
						Intent msg = new Intent();
						msg.putExtra("RefreshData", "RefreshData");
						sendMessage(msg);
					}
					else
					{
						turnOnUpdateFail();
					}
				}
			}
		}catch(Exception ex)
		{
			ErrorMsgDialog.showError(ex, getContext());
		}
	}
	
	/**
	 * Uses the same mapping as creation: deposit gives "2", otherwise "1", and an unselected
	 * dropdown gives null. It always returns true.
	 */
	private boolean getData() {
		boolean bResult = true;

		mAmount = mcAmount.getText().toString();
		mDate = mcDate.getText().toString();
		if (mcRadioDeposit.isChecked())
			mType = "2";
		else
			mType = "1";
		mComment = mcComment.getText().toString();

		HSDropdownItem item = mcTransactor.getSelectedItem();
		mTransactor = item == null? null : item.code;
		
		item = mcCategory.getSelectedItem();
		mCategory = item == null? null : item.code;
		
		return bResult;
	}
	
	/**
	 * Reads the columns by name without moving the cursor, so fetch must return a cursor already
	 * on the row and carrying these column names.
	 */
	void loadData() {
		Cursor row = null;
		try {
			row = mTranAdapter.fetch(mKeyID);
			double amount = row.getDouble(row.getColumnIndex("Amount"));
			// Uses a point as the decimal separator, as the update's amount check reads it, with
			// grouping off. 1234567.5 shows as "1234567.5", not "1,234,567.5". The default three
			// fraction digits turn 12.3456 into "12.346".
			NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
			numberFormat.setGroupingUsed(false);
			String strAmount = numberFormat.format(amount);
			mcAmount.setText(strAmount);
			mcDate.setDate(row.getString(row.getColumnIndex("Date")));
			// The transactor shows the stored name, and the stored PersonID code is selected so
			// that a later getData returns it unless the user picks again.
			mcTransactor.setText(row.getString(row.getColumnIndex("TransactorName")));
			
			mTransactor = row.getString(row.getColumnIndex("PersonID"));
			mcTransactor.setSelectedItem(mTransactor);

			mcCategory.setText(row.getString(row.getColumnIndex("CategoryName")));
			
			mCategory = row.getString(row.getColumnIndex("CatID"));
			mcCategory.setSelectedItem(mCategory);
			
			mcComment.setText(row.getString(row.getColumnIndex("Comment")));
			mType = row.getString(row.getColumnIndex("TranTypeID"));
			// A stored type of "2" selects deposit, and any other stored type selects withdrawal.
			if (mType.compareToIgnoreCase("2") == 0) {
				mcRadioWithdrawal.setChecked(false);
				mcRadioDeposit.setChecked(true);
			}
			else {
				mcRadioWithdrawal.setChecked(true);
				mcRadioDeposit.setChecked(false);
			}
		} catch (Exception e) {
			ErrorMsgDialog.showError(e, getContext());
		} finally {
			if (row != null)
				row.close();
		}
	}

	private void initData() {
		// These are placeholder values, replaced when loadData reads the row.
		mcAmount.setText("0.0");

		Date d = new Date(System.currentTimeMillis());
		mcDate.setDate(d.toString());
		
		mcTransactor.setDropdownData(mTranerAdapter.getDropdownItems());
		mcCategory.setDropdownData(mCatAdapter.getDropdownItems());
	}
	
	public class OnRadioClicked implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() != R.id.radio_deposit)
				mcRadioDeposit.setChecked(false);
			else
				mcRadioWithdrawal.setChecked(false);
		}
	}
}
