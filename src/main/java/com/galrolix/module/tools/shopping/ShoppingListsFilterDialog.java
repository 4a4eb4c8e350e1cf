/*
 * Collects name and note text for filtering shopping lists and posts them as an Intent through
 * sendMessage when Filter is clicked. The constructor gets a ShoppingListsDataProvider from
 * DataProviderFactory, keyed by the module's layout id, and looks up the two fields. onCreate then
 * attaches the provider's cursor adapter to the name field for autocompletion.
 */
package com.galrolix.module.tools.shopping;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.EditText;

import com.galrolix.bases.BaseFilterDialog;
import com.galrolix.database.ShoppingListsDataProvider;
import com.galrolix.factory.DataProviderFactory;
import com.galrolix.financemanager.R;

public class ShoppingListsFilterDialog extends BaseFilterDialog {
	private ShoppingListsDataProvider mDataProvider;
	private AutoCompleteTextView mcName;
	private EditText mcComment;
	private String mName;
	private String mComment;
	
	public ShoppingListsFilterDialog(Context context) {
		super(context, R.layout.shopping_lists_filter_dialog);
		
		mDataProvider = (ShoppingListsDataProvider) DataProviderFactory.create(
			R.layout.shopping_lists_module, getContext());
		
		this.bindControls();
	 }
	
	private void bindControls() {
		this.mcName 	= (AutoCompleteTextView) findViewById(R.id.edit_name);
		this.mcComment 		= (EditText) findViewById(R.id.edit_comment);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.initData();
	}
	
	private void initData() {
		CursorAdapter adapter = this.mDataProvider.getCursorAdapter();
		this.mcName.setAdapter(adapter);
		this.mcName.setCompletionHint(getContext().getResources().getString(
			R.string.type_start_star_to_display_all));
	}
	
	@Override
	protected void OnFilterClicked() {
		Intent msg = new Intent();
		
		// The "Filter" extra marks the Intent as a filter request, and the receiving module checks
		// for it before it reads "name" and "note".
		msg.putExtra("Filter", "Filter");
		
		this.getData();
		
		msg.putExtra("name", this.mName);
		msg.putExtra("note", this.mComment);
		
		this.sendMessage(msg);
	}
	
	/**
	 * Trimmed text is stored even when it is empty, so a blank field sends "" rather than null.
	 */
	void getData() {
		this.mName = this.mcName.getText().toString().trim();
		this.mComment = this.mcComment.getText().toString().trim();
	}
	
}
