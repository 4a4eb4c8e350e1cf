/*
 * Edits the name and note of the shopping list row identified by mKeyID. The constructor gets the
 * data provider and wires up the controls. onCreate attaches the autocomplete adapter and then
 * fills the fields from the stored row, so mKeyID must be set before the dialog is first shown.
 * Clicking Update checks the input, writes it with the current time, and on success posts a
 * RefreshData message.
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
import com.galrolix.database.ShoppingListsDataProvider;
import com.galrolix.factory.DataProviderFactory;
import com.galrolix.financemanager.R;
import com.galrolix.utility.DateUtil;

public class ShoppingListsModifyDialog extends BaseModifyDialog {
	private ShoppingListsDataProvider mDataProvider;
	private AutoCompleteTextView mcName;
	private EditText mcComment;
	public String mName;
	private String mComment;
	
	public ShoppingListsModifyDialog(Context context) {
		super(context, R.layout.shopping_lists_modify_dialog);
		this.setTitle(R.string.modify_shopping_list);
		
		this.mDataProvider = (ShoppingListsDataProvider) DataProviderFactory.create(
			R.layout.shopping_lists_module, getContext());
		
		// Controls are looked up first because bindEvents attaches its listener to mcName.
		this.bindControls();
		this.bindEvents();
	}
	
	private void bindControls() {
		this.mcName 				= (AutoCompleteTextView) findViewById(R.id.edit_name);
		this.mcComment 					= (EditText) findViewById(R.id.edit_comment);
	}
	
	private void bindEvents() {
		this.mcName.setOnItemClickListener(new OnNameItemClickListener());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.initData();
		
		this.loadData();
	}
	
	private void initData() {
		CursorAdapter adapter = this.mDataProvider.getCursorAdapter();
		this.mcName.setAdapter(adapter);
		this.mcName.setCompletionHint(getContext().getResources().getString(
			R.string.type_start_star_to_display_all));
	}
	
	void loadData() {
		Cursor c = null;
		try {
			// Reads mKeyID, which the caller sets through setKeyID before show. The cursor is
			// closed in finally whether or not the read succeeds.
			c = this.mDataProvider.fetch(this.mKeyID);
			
			//Info: \c just hold a row of data;
			
			this.mcName.setText(c.getString(c.getColumnIndex("name")));
			this.mcComment.setText(c.getString(c.getColumnIndex("note")));
		} catch (Exception e) {
			// The fields stay empty when the row can't be loaded.
		} finally {
			if (c != null)
				c.close();
		}
	}
	
	@Override
	protected void OnUpdateClicked() {
		try {
			// The update runs only when getData accepts the input. A blank name stops here, with a
			// message on the status text, and nothing is written.
			if (this.getData()) {
				this.turnOnUpdating();
				
				// The update stamps the row with DateUtil.getCurrentTime(), and its boolean result
				// chooses between the success and failure status states.
				boolean bUpdatedOk 
					= this.mDataProvider.update(this.mKeyID, 
							this.mName, this.mComment, DateUtil.getCurrentTime());
				
				if (bUpdatedOk) {
					this.turnOnUpdateSuccessfully();
					
					Intent msg = new Intent();
					// Only a successful update sends RefreshData, so receivers are told to reload
					// only after the row has changed.
					msg.putExtra("RefreshData", "RefreshData");
					this.sendMessage(msg);
					
				} else {
					this.turnOnUpdateFail();
				}
			}
			
		} catch (Exception ex) {
			// Any exception from reading the fields or from the update is shown in an error dialog
			// instead of propagating.
			ErrorMsgDialog.showError(ex, getContext());
		}
	}
	
	private boolean getData() {
		this.mName = this.mcName.getText().toString().trim();
		this.mComment = this.mcComment.getText().toString().trim();
		
		// The name is trimmed first, so "   " counts as empty and is rejected. The note may be
		// blank.
		boolean bResult = (this.mName.length() > 0);
		if (!bResult) {
			this.mTextStatus.setText(R.string.name_must_be_not_empty);
		}
		
		return bResult;
	}
	
	class OnNameItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
		
	}
	
	class OnSubCategoryItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
		
	}
}
