/*
 * Dialog that edits one category row, identified by mKeyID from BaseModifyDialog. On create it
 * loads the row. A top-level row (parent "-1") shows its name in the category field. A child row
 * shows its parent's name there and its own name in the subcategory field. Picking a category
 * suggestion records a new parent id. OnUpdateClicked writes the row through
 * CategoryDataProvider.update and sends a RefreshData message on success. Exceptions in loading or
 * updating are shown with ErrorMsgDialog instead of propagating.
 */
package com.galrolix.module.category;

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
import com.galrolix.database.CategoryDataProvider;
import com.galrolix.factory.DataProviderFactory;
import com.galrolix.financemanager.R;

public class CategoryModifyDialog extends BaseModifyDialog
{
    public String mCategory;
    public String mSubCategory;
    private String               mComment;
    /**
     * Parent id as loaded. "-1" marks a top-level row and decides which field holds the row's own
     * name.
     */
    private String               mParentCatID;
    /**
     * Starts equal to mParentCatID and changes only when a category suggestion is picked. It is
     * used only for child rows.
     */
    private String               mChangedParentCatID;
    
    private AutoCompleteTextView mcCategory;
    private AutoCompleteTextView mcSubCategory;
    private CategoryDataProvider mCatAdapter;
    private EditText             mcComment;
    
    public CategoryModifyDialog(Context context)
    {
        super(context, R.layout.category_modify_dialog);
        
        setTitle(R.string.category_modify_dialog_title);
        
        mCatAdapter = (CategoryDataProvider) DataProviderFactory.create(R.layout.category_module,
        		getContext());
        
        bindControls();
        bindEvents();
    }
    
    private void bindControls()
    {
        mcCategory = (AutoCompleteTextView) findViewById(R.id.edit_name);
        mcSubCategory = (AutoCompleteTextView) findViewById(R.id.edit_subname);
        
        mcComment = (EditText) findViewById(R.id.edit_comment);
        
        setOnSelectDataListener(R.id.txtName, mcCategory, mCatAdapter.getDropdownItems());
        setOnSelectDataListener(R.id.txtSubname, mcSubCategory, mCatAdapter.getDropdownItems());
    }
    
    private void bindEvents()
    {
        mcCategory.setOnItemClickListener(new OnCategoryItemClickListener());
        
        mcSubCategory.setOnItemClickListener(new OnSubCategoryItemClickListener());
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        initData();
        // loadData reads mKeyID and needs the adapters attached by initData, so it runs here,
        // after them.
        loadData();
    }
    
    private void initData()
    {
        CursorAdapter adapterCat = mCatAdapter.getCursorAdapter();
        
        mcCategory.setAdapter(adapterCat);
        mcSubCategory.setAdapter(adapterCat);
        mcCategory.setCompletionHint(getContext().getResources().getString(
                R.string.type_start_star_to_display_all));
        mcSubCategory.setCompletionHint(getContext().getResources().getString(
                R.string.type_start_star_to_display_all));
    }
    
    void loadData()
    {
        Cursor row = null;
        try
        {
            row = mCatAdapter.fetch(mKeyID);
            
            mParentCatID = row.getString(row.getColumnIndex("ParentCatId"));
            mChangedParentCatID = mParentCatID;
            
            // compareTo returning 0 is a plain string equality test against "-1".
            if (mParentCatID.compareTo("-1") == 0)
            {
                mcCategory.setText(row.getString(row.getColumnIndex("Name")));
            }
            else
            {
                mcCategory.setText(row.getString(row.getColumnIndex("ParentName")));
                mcSubCategory.setText(row.getString(row.getColumnIndex("Name")));
            }
            
            mcComment.setText(row.getString(row.getColumnIndex("Comment")));
        }
        catch (Exception ex)
        {
            ErrorMsgDialog.showError(ex, getContext());
        }
        finally
        {
            // Closed in finally, so the cursor is released even when a read throws.
            if (row != null)
                row.close();
        }
    }
    
    @Override
    protected void OnUpdateClicked()
    {
        try
        {
            if (getData())
            {
                turnOnUpdating();
                
                boolean bUpdatedOk = false;
                // For a top-level row, the category field is the row's name and the parent stays
                // "-1", so any picked suggestion is ignored. For a child row, the subcategory
                // field is its name and the parent is mChangedParentCatID. For example, for row
                // Lunch under parent 7, picking Travel (id 9) writes Lunch with parent "9".
                if (mParentCatID.compareTo("-1") == 0)
                {
                    // The branch follows the loaded parent, not which fields are filled, so this
                    // update never turns a row from top-level into a child or back.
                    bUpdatedOk = mCatAdapter.update(mKeyID, mCategory, mParentCatID, mComment);
                }
                else
                {
                    bUpdatedOk = mCatAdapter.update(mKeyID, mSubCategory, mChangedParentCatID,
                            mComment);
                }
                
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
        catch (Exception ex)
        {
            ErrorMsgDialog.showError(ex, getContext());
        }
    }
    
    private boolean getData()
    {
        // Both names are trimmed, so whitespace-only entries count as empty.
        mCategory = mcCategory.getText().toString().trim();
        mSubCategory = mcSubCategory.getText().toString().trim();
        mComment = mcComment.getText().toString().trim();
        
        boolean bResult = true;
        if ((mCategory.length() <= 0) && (mSubCategory.length() <= 0))
        {
            bResult = false;
        }
        
        if (bResult == false)
        {
            mTextStatus.setText(R.string.NameOrSubNameMustBeNotEmpty);
        }
        
        return bResult;
    }
    
    class OnSubCategoryItemClickListener implements android.widget.AdapterView.OnItemClickListener
    {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            
        }
    }
    
    class OnCategoryItemClickListener implements android.widget.AdapterView.OnItemClickListener
    {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Stored as text to match the string parent ids the provider takes. Typing a name
            // without picking a suggestion leaves the parent unchanged.
            mChangedParentCatID = "" + id;
            
        }
    }
}
