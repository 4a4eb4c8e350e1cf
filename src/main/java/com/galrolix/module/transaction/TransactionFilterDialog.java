/*
 * Builds a transaction filter from a date range, withdrawal and deposit checkboxes, free-text
 * transactor and category fields and a comment, and sends it as an Intent of string extras. The
 * constructor creates the transactor and category providers and binds the views and their picker
 * listeners. onCreate sets the range to run from the first of the current month through today and
 * attaches cursor adapters for autocomplete. On filter, getData reads and trims the fields, the
 * two dates are validated in order, and only a valid pair sends the message and clears the status.
 */
package com.galrolix.module.transaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;

import com.galrolix.bases.BaseFilterDialog;
import com.galrolix.database.CategoryDataProvider;
import com.galrolix.database.TransactorDataProvider;
import com.galrolix.factory.DataProviderFactory;
import com.galrolix.financemanager.R;
import com.galrolix.utility.AlertUtil;
import com.galrolix.utility.CommonUtil;
import com.galrolix.widget.DateSpinner;
import com.galrolix.widget.HSDropdownItem;

import java.sql.Date;

public class TransactionFilterDialog extends BaseFilterDialog {
	private DateSpinner mcFrom;
	private DateSpinner mcTo;

	private CheckBox mcCheckWithdrawal;
	private CheckBox mcCheckDeposit;
	private EditText mcComment;

	private AutoCompleteTextView mcTransactor;
	private AutoCompleteTextView mcCategory;

	private String mFrom;
	private String mTo;
	private String mType1;
	private String mType2;
	private String mCategory;
	private String mTransactor;
	private String mComment;

	private TransactorDataProvider mTranerAdapter;
	private CategoryDataProvider mCatAdapter;
	
	public TransactionFilterDialog(Context context) {
		super(context, R.layout.transaction_filter_dialog);
		
		mTranerAdapter = (TransactorDataProvider)DataProviderFactory.create(
				R.layout.transactor_module, getContext());
		mCatAdapter = (CategoryDataProvider)DataProviderFactory.create(
				R.layout.category_module, getContext());
		
		bindControls();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	private void initData() {
		Date toDate = new Date(System.currentTimeMillis());
		// The year/month/day constructor builds day 1 of today's month, so the default range
		// covers the month so far.
		Date fromDate = new Date(toDate.getYear(), toDate.getMonth(), 1);

		mcFrom.setDate(fromDate.toString());
		mcTo.setDate(toDate.toString());

		// The cursor adapters supply autocomplete suggestions while the user types in the
		// transactor and category fields.
		CursorAdapter adapterTraner = mTranerAdapter.getCursorAdapter(); 
		mcTransactor.setAdapter(adapterTraner);
		
		CursorAdapter adapterCat = mCatAdapter.getCursorAdapter(); 
		mcCategory.setAdapter(adapterCat);
		
		mcTransactor.setCompletionHint(getContext().getResources().getString(R.string.type_start_star_to_display_all));
		mcCategory.setCompletionHint(getContext().getResources().getString(R.string.type_start_star_to_display_all));
	}

	private void bindControls() {
		mcFrom = (DateSpinner)findViewById(R.id.edit_from);
		mcTo = (DateSpinner)findViewById(R.id.edit_to);

		mcCheckWithdrawal = (CheckBox)findViewById(R.id.check_withdrawal);
		mcCheckDeposit = (CheckBox)findViewById(R.id.check_deposit);

		mcTransactor = (AutoCompleteTextView)findViewById(R.id.edit_transactor);
		mcCategory = (AutoCompleteTextView)findViewById(R.id.edit_category);

		mcComment = (EditText)findViewById(R.id.edit_comment);
		
		// Clicking the label clears focus from the field and shows a single-choice dialog listing
		// the provider's dropdown items by title. Picking one writes its title, not its code, into
		// the field and closes any open suggestion list.
		findViewById(R.id.txtTransactor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mcTransactor.clearFocus();
				{
					AlertUtil.showSingleChooseDialog(getContext(), 
							R.string.select_item, mTranerAdapter.getDropdownItems(),
							new AlertUtil.SingleChooseDialogListener<HSDropdownItem>() {
						@Override
						public String getDisplayTitle(HSDropdownItem item) {
							return item.title;
						} 
						@Override
						public void onSelectedItem(int selectedPositionId, HSDropdownItem item) {
							mcTransactor.setText(item.title);
							mcTransactor.dismissDropDown();
						}
					});
				}
			}
		});
		
		// Does the same for categories, writing the chosen category title into its field.
		findViewById(R.id.txtCategory).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mcCategory.clearFocus();
				{
					AlertUtil.showSingleChooseDialog(getContext(), 
							R.string.select_item, mCatAdapter.getDropdownItems(),
							new AlertUtil.SingleChooseDialogListener<HSDropdownItem>() {
						@Override
						public String getDisplayTitle(HSDropdownItem item) {
							return item.title;
						} 
						@Override
						public void onSelectedItem(int selectedPositionId, HSDropdownItem item) {
							mcCategory.setText(item.title);
							mcCategory.dismissDropDown();
						}
					});
				}
			}
		});
	}

	@Override
	protected void OnFilterClicked() {
		// The Filter extra goes in before validation, but the Intent is sent only when both dates
		// pass.
		Intent msg = new Intent();
		msg.putExtra("Filter", "Filter");
		getData();
		
		boolean checkdataOk = true;
		
		if (CommonUtil.isValidDate(mFrom)) {
			checkdataOk = true;
		} else {
			checkdataOk = false;
			turnOnInvalidDate();
		}
		
		// The To date is checked only after From passes, so a single click raises at most one
		// invalid-date notice.
		if (checkdataOk == true) {
			if (CommonUtil.isValidDate(mTo)) {
				checkdataOk = true;
			} else {
				checkdataOk = false;
				turnOnInvalidDate();
			}
		}
		
		if (checkdataOk) {
			msg.putExtra("Date", mFrom);
			msg.putExtra("Date2", mTo);
			msg.putExtra("TranTypeID", mType1);
			msg.putExtra("TranTypeID2", mType2);
			// PersonID and CatID carry the typed or picked title text, and empty fields arrive as
			// null.
			msg.putExtra("PersonID", mTransactor);
			msg.putExtra("CatID", mCategory);
			msg.putExtra("Comment", mComment);
	
			sendMessage(msg);
			
			ClearStatus();
		}
	}

	/**
	 * Trims every field and turns empty text into null. With both checkboxes checked, both type
	 * extras are null, the same as with neither checked. Only withdrawal checked gives "1" and
	 * null, and only deposit checked gives null and "2".
	 */
	void getData() {
		mFrom = mcFrom.getText().toString().trim();
		mTo = mcTo.getText().toString().trim();

		if (mcCheckDeposit.isChecked() && mcCheckWithdrawal.isChecked()) 
		{
			mType1 = null;
			mType2 = null;
		} 
		else 
		{
			mType1 = (mcCheckWithdrawal.isChecked()) ? "1" : null;
			mType2 = (mcCheckDeposit.isChecked()) ? "2" : null;
		}

		mTransactor = mcTransactor.getText().toString().trim();
		mCategory = mcCategory.getText().toString().trim();
		mComment = mcComment.getText().toString().trim();

		if (mTransactor.length() <= 0)
			mTransactor = null;

		if (mCategory.length() <= 0)
			mCategory = null;

		if (mComment.length() <= 0)
			mComment = null;
	}
}
