/*
 * A dialog that adds a shopping list: the name field suggests names through the lists provider's
 * cursor adapter, and Add validates the input, then stores the name, the note and the current
 * time. On success it sends an intent with the "RefreshData" extra through sendMessage, and
 * otherwise it reports the failure through the base dialog's status.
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

import com.galrolix.bases.BaseCreateDialog;
import com.galrolix.database.ShoppingListsDataProvider;
import com.galrolix.factory.DataProviderFactory;
import com.galrolix.financemanager.R;
import com.galrolix.utility.DateUtil;

public class ShoppingListsCreateDialog extends BaseCreateDialog {
	
	private AutoCompleteTextView mcName;
	private EditText mcComment;
	
	private ShoppingListsDataProvider mDataProvider;
	
	private String mName;
	private String mComment;

	public ShoppingListsCreateDialog(Context context ) {
		super(context, R.layout.shopping_lists_create_dialog );
		setTitle(R.string.create_a_shopping_list);
		
		// The provider is built by the factory using the shopping lists module's layout id as its
		// key.
		mDataProvider = (ShoppingListsDataProvider) DataProviderFactory.create(R.layout.shopping_lists_module, getContext());
		
		bindControls();
		bindEvents();
	}
	
	private void bindControls(){
		mcName = (AutoCompleteTextView) this.findViewById(R.id.edit_name);
		mcComment = (EditText) this.findViewById(R.id.edit_comment);
	}
	
	private void bindEvents(){		
		OnNameItemClickListener        lName= new OnNameItemClickListener();
        OnNameItemSelectedListener     sl = new OnNameItemSelectedListener();
        
        this.mcName.setOnItemClickListener(lName);
        this.mcName.setOnItemSelectedListener(sl);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The suggestion adapter is attached here, after the constructor has bound the controls.
		initData();
	}
	
	private void initData(){
		CursorAdapter adapter = mDataProvider.getCursorAdapter();
        mcName.setAdapter(adapter);
        mcName.setCompletionHint(getContext().getResources().getString(R.string.type_start_star_to_display_all));
	}
	
	@Override
	protected void OnAddClicked()
	{
		if(getData())
		{
			turnOnAdding();
			// Any result above -1 counts as success; turnOnAdding runs before the insert, and a
			// result of -1 or lower calls turnOnAddFail instead.
			if(mDataProvider.create(mName, mComment, DateUtil.getCurrentTime()) > -1L)
			{
				turnOnAddSuccessfully();
				
				Intent msg = new Intent();
				msg.putExtra("RefreshData", "RefreshData");
				sendMessage(msg);
				}
			else
				turnOnAddFail();
			
		}		
	}

	private boolean getData() {
		boolean bResult;
		
		// The name is trimmed, so an input of only spaces fails the check; the note is stored
		// exactly as typed.
		mName = mcName.getText().toString().trim();
		mComment = mcComment.getText().toString();
		if (mName.length() > 0)
			bResult = true;
		else
			bResult = false;

		// An empty name shows a message in the base class's mTextStatus and returns false, so
		// OnAddClicked stores nothing.
		if (!bResult)
			mTextStatus.setText(R.string.name_must_be_not_empty);
		
		return bResult;
	}
	
	@Override
	protected void OnCloseClicked() {
		super.OnCloseClicked();
	}
        
     class OnNameItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
        
    }
        
    class OnSubCategoryItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
        
    }

    public class OnNameItemSelectedListener implements AdapterView.OnItemSelectedListener
    {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {			
		}
    	
    }
	
}
