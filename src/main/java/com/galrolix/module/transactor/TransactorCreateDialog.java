/*
 * Collects a new transactor's name, address, phone and comment and stores it through the
 * transactor data provider. The constructor gets the provider from the factory before bindControls
 * runs, because bindControls reads the provider's dropdown item lists. onCreate then attaches the
 * provider's cursor adapters to the two autocomplete fields. On add, getData copies the field
 * texts into the string fields and the trimmed name must be non-empty; only then is create called,
 * and a returned id above -1 counts as success and sends a "RefreshData" message.
 */
package com.galrolix.module.transactor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.EditText;

import com.galrolix.bases.BaseCreateDialog;
import com.galrolix.database.TransactorDataProvider;
import com.galrolix.factory.DataProviderFactory;
import com.galrolix.financemanager.R;

public class TransactorCreateDialog extends BaseCreateDialog
{
	private AutoCompleteTextView	mcName;
	private AutoCompleteTextView	mcAddress;
	private EditText				mcPhone;
	private EditText				mcComment;

	/**
	 * One provider serves the autocomplete adapters, both dropdown lists and the create call.
	 */
	private TransactorDataProvider	mTranerAdapter;

	private String					mName;
	private String					mAddress;
	private String					mPhone;
	private String					mBirthday;
	private String					mComment;

	public TransactorCreateDialog(Context context)
	{
		super(context, R.layout.transactor_create_dialog);
		setTitle(R.string.transactor_create_dialog_title);
		// This must come before bindControls, which dereferences the provider for the dropdown
		// items.
		mTranerAdapter = (TransactorDataProvider) DataProviderFactory.create(R.layout.transactor_module, getContext());
		bindControls();
		bindEvents();
	}

	private void bindEvents()
	{
		OnNameAddressItemClickListener listener = new OnNameAddressItemClickListener();
		mcName.setOnItemClickListener(listener);
		mcAddress.setOnItemClickListener(listener);
	}

	class OnNameAddressItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{

		}

	}

	private void bindControls()
	{
		mcName = (AutoCompleteTextView) findViewById(R.id.edit_name);
		mcAddress = (AutoCompleteTextView) findViewById(R.id.edit_address);
		mcPhone = (EditText) findViewById(R.id.edit_phone);
		mcComment = (EditText) findViewById(R.id.edit_comment);
		setOnSelectDataListener(R.id.txtName, mcName, mTranerAdapter.getDropdownItems());
		setOnSelectDataListener(R.id.txtAddress, mcAddress, mTranerAdapter.getAddressDropdownItems());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initData();
	}

	private void initData()
	{
		CursorAdapter adapterName = mTranerAdapter.getCursorAdapter();
		mcName.setAdapter(adapterName);
		CursorAdapter adapterAddress = mTranerAdapter.getAddressCursorAdapter();
		mcAddress.setAdapter(adapterAddress);
		mcName.setCompletionHint(getContext().getResources().getString(R.string.type_start_star_to_display_all));
		mcAddress.setCompletionHint(getContext().getResources().getString(R.string.type_start_star_to_display_all));
	}

	@Override
	protected void OnCloseClicked()
	{
		super.OnCloseClicked();
	}

	@Override
	protected void OnAddClicked()
	{
		boolean checkdataOk = false;
		checkdataOk = getData();
		if (checkdataOk)
		{
			checkdataOk = false;
			// Only the test trims. A name of "   " fails, while " A " passes and is stored with
			// its spaces, since getData does not trim here.
			if (mName.trim().length() > 0)
			{
				checkdataOk = true;
			}
			else
			{
				turnOnnameisnotnull();
			}
			if (checkdataOk)
			{
				turnOnAdding();
				long id = mTranerAdapter.create(mName, mAddress, mPhone, mBirthday, mComment);
				// create returning -1 or lower is treated as a failed insert, so no refresh
				// message is sent.
				if (id > -1)
				{
					turnOnAddSuccessfully();
					Intent msg = new Intent();
					msg.putExtra("RefreshData", "RefreshData");
					sendMessage(msg);
				}
				else
				{
					turnOnAddFail();
				}
			}
		}
	}

	private boolean getData()
	{
		boolean bResult = true;
		mName = mcName.getText().toString();
		mAddress = mcAddress.getText().toString();
		mPhone = mcPhone.getText().toString();
		mComment = mcComment.getText().toString();
		// The form has no birthday field, so every new transactor is stored with an empty birthday
		// string.
		mBirthday = "";
		return bResult;
	}
}
