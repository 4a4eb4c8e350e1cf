/*
 * Collects a new transaction from a form with an amount, a date, a withdrawal-or-deposit radio
 * pair, transactor and category dropdowns and a comment, then checks it and stores it through the
 * transaction data provider. The constructor binds the views and their listeners, and onCreate
 * fills in the date and the dropdown lists. The add handler copies the form into string fields,
 * validates the amount and then the date, inserts the row under the logged-in account and sends a
 * RefreshData message. A static count of successful adds, shared by every instance, lets the close
 * handler show a full-screen ad once the count reaches the base class threshold.
 */
package com.galrolix.module.transaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.galrolix.bases.BaseActivity;
import com.galrolix.bases.BaseCreateDialog;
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

public class TransactionCreateDialog extends BaseCreateDialog {
	/**
	 * Static, so successful adds from every create dialog add up until a close that reaches the
	 * threshold resets the count.
	 */
	private static int numberShowFullscreenClicked = 0;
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
	
	public TransactionCreateDialog(Context context) {
		super(context, R.layout.transaction_create_dialog);
		
		setTitle(R.string.transaction_create_dialog_title);
		
		mTranAdapter = (TransactionDataProvider)DataProviderFactory.create(R.layout.transaction_module, context);		
		
		mTranerAdapter = (TransactorDataProvider)DataProviderFactory.create(R.layout.transactor_module, getContext());
		mCatAdapter = (CategoryDataProvider)DataProviderFactory.create(R.layout.category_module, getContext());

		// The views must be bound first, because bindEvents attaches listeners to the fields that
		// bindControls fills.
		bindControls();
		bindEvents();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}
	
	@Override
	protected void OnAddClicked() {
		if (getData()) {
			boolean checkdataOk = true;
			
			// The date is checked only when the amount passes, so at most one invalid notice shows
			// for a single click.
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
				turnOnAdding();
				
				// Type, transactor and category are passed as codes, and a dropdown with nothing
				// selected sends null.
				long insertedID = mTranAdapter.create(mDate, LoginDialog.mAcctID, mAmount, 
						mComment, mType, mTransactor, mCategory);		
				// The provider signals failure with -1 or lower; any ID of 0 or more counts as
				// inserted and adds to the ad count.
				if (insertedID > -1) {
					numberShowFullscreenClicked++;
					
					turnOnAddSuccessfully("" + mAmount);
					
					Intent msg = new Intent();
					msg.putExtra("RefreshData", "RefreshData");
					sendMessage(msg);
				} else {
					turnOnAddFail();
				}
			}
		}
	}

	@Override
	protected void OnCloseClicked() {
		// Once successful adds reach the base class threshold, the count goes back to 0 before the
		// ad shows, so the next ad needs that many new adds.
		if (numberShowFullscreenClicked >= NUMBER_CLICKED_TO_SHOW_FULL_SCREEN_AD) {
			numberShowFullscreenClicked = 0;
			((BaseActivity)getParentContext()).showFullscreenAd();
		} 
		
		super.OnCloseClicked();
	}
	
	/**
	 * Copies the form into the string fields. Deposit maps to type "2", and anything else,
	 * including neither radio being checked, maps to "1". It always returns true, so OnAddClicked
	 * relies on its own amount and date checks.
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

	private void initData() {
		// java.sql.Date prints as yyyy-mm-dd, so the date field starts at today's date in that
		// form.
		Date d = new Date(System.currentTimeMillis());
		mcDate.setDate(d.toString());
		
		mcTransactor.setDropdownData(mTranerAdapter.getDropdownItems());
		mcCategory.setDropdownData(mCatAdapter.getDropdownItems());
	}

	/**
	 * Keeps the two radios exclusive by hand: clicking either one unchecks the other.
	 */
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
