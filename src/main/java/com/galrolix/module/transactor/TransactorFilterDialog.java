/*
 * Collects filter text for the transactor list and sends it as an Intent. getData trims each field
 * and leaves birthday null. OnFilterClicked then puts the values under "Name", "Address", "Phone",
 * "Birthday" and "Comment" next to a "Filter" marker, which are the keys that
 * TransactorModule.processMessage and processFilter read. The provider from the factory feeds the
 * dropdown lists in bindControls and the cursor adapters attached in onCreate.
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

import com.galrolix.bases.BaseFilterDialog;
import com.galrolix.database.TransactorDataProvider;
import com.galrolix.factory.DataProviderFactory;
import com.galrolix.financemanager.R;

public class TransactorFilterDialog extends BaseFilterDialog
{
	private AutoCompleteTextView	mcName;
	private AutoCompleteTextView	mcAddress;
	private EditText				mcPhone;
	private EditText				mcComment;

	private TransactorDataProvider	mTranerAdapter;

	private String					mName;
	private String					mAddress;
	private String					mPhone;
	private String					mBirthday;
	private String					mComment;

	public TransactorFilterDialog(Context context)
	{
		super(context, R.layout.transactor_filter_dialog);
		// The provider is created before bindControls, which reads its dropdown item lists.
		mTranerAdapter = (TransactorDataProvider) DataProviderFactory.create(R.layout.transactor_module, getContext());
		bindControls();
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
	protected void OnFilterClicked()
	{
		Intent msg = new Intent();
		msg.putExtra("Filter", "Filter");
		// getData has to run before the extras are added, because it fills the fields that the
		// following putExtra calls read.
		getData();
		msg.putExtra("Name", mName);
		msg.putExtra("Address", mAddress);
		msg.putExtra("Phone", mPhone);
		msg.putExtra("Birthday", mBirthday);
		msg.putExtra("Comment", mComment);
		sendMessage(msg);
	}

	private boolean getData()
	{
		boolean bResult = true;
		// An empty field stays an empty string, not null, so processFilter still adds a condition
		// for it. "" gives Name LIKE '%%', which matches any non-null name.
		mName = mcName.getText().toString().trim();
		mAddress = mcAddress.getText().toString().trim();
		mPhone = mcPhone.getText().toString().trim();
		mComment = mcComment.getText().toString().trim();
		// Null here makes processFilter skip the Birthday condition entirely, since it only tests
		// extras that are not null.
		mBirthday = null;
		return bResult;
	}

	class OnNameAddressItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
		}

	}
}
