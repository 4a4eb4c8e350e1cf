/*
 * Edits the existing transactor identified by mKeyID, which TransactorModule sets through setKeyID
 * before it shows the dialog. onCreate attaches the provider's autocomplete adapters, and then
 * loadData fills the four fields from the row the provider fetches for that key. On update,
 * getData trims the field texts and an empty name stops the update. Otherwise update is called
 * with the key, and success sends a "RefreshData" message. Exceptions from updating or loading are
 * shown in an error dialog rather than thrown to the caller.
 */
package com.galrolix.module.transactor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.EditText;

import com.galrolix.bases.BaseModifyDialog;
import com.galrolix.bases.ErrorMsgDialog;
import com.galrolix.database.TransactorDataProvider;
import com.galrolix.factory.DataProviderFactory;
import com.galrolix.financemanager.R;

public class TransactorModifyDialog extends BaseModifyDialog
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

	public TransactorModifyDialog(Context context)
	{
		super(context, R.layout.transactor_modify_dialog);
		setTitle(R.string.transactor_modify_dialog_title);
		// The provider must exist before bindControls reads its dropdown lists, and later before
		// loadData fetches the row.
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
		// Android runs onCreate on the dialog's first show, after the caller has already set the
		// key, so loadData fetches the intended row.
		loadData();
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
	protected void OnUpdateClicked()
	{
		try
		{
			boolean checkdataOk = false;
			if (getData())
			{
				// getData has already trimmed the name, so this rejects blank input: "   " becomes
				// "" and fails.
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
					turnOnUpdating();
					// Birthday is passed as null, as set by getData, because the form has no
					// birthday field.
					boolean bUpdatedOk = mTranerAdapter.update(mKeyID, mName, mAddress, mPhone, mBirthday, mComment);
					if (bUpdatedOk)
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

		}
		catch (Exception ex)
		{
			// Any exception thrown during the provider update or the UI state changes ends here
			// and is reported rather than propagated.
			ErrorMsgDialog.showError(ex, getContext());
		}
	}

	private boolean getData()
	{
		boolean bResult = true;
		mName = mcName.getText().toString().trim();
		mAddress = mcAddress.getText().toString().trim();
		mPhone = mcPhone.getText().toString().trim();
		mComment = mcComment.getText().toString().trim();
		mBirthday = null;
		return bResult;
	}

	void loadData()
	{
		// Declared outside the try so the finally block can close the cursor even when reading a
		// column throws.
		Cursor row = null;
		try
		{
			row = mTranerAdapter.fetch(mKeyID);
			// Columns are looked up by name, so the provider's cursor must include Name, Address,
			// Phone and Comment. Birthday is not read.
			mcName.setText(row.getString(row.getColumnIndex("Name")));
			mcAddress.setText(row.getString(row.getColumnIndex("Address")));
			mcPhone.setText(row.getString(row.getColumnIndex("Phone")));
			mcComment.setText(row.getString(row.getColumnIndex("Comment")));
		}
		catch (Exception ex)
		{
			ErrorMsgDialog.showError(ex, getContext());
		}
		finally
		{
			if (row != null)
				row.close();
		}
	}

}
