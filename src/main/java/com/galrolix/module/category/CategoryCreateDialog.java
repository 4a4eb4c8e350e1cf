/*
 * Dialog that adds a category, a subcategory, or both, through CategoryDataProvider. Both name
 * fields autocomplete from the provider's cursor adapter. Picking a category suggestion records
 * its row id and trimmed name, so a typed subcategory can be filed under that existing parent. On
 * Add, getData reads and checks the fields, and OnAddClicked chooses which rows to create. On
 * success it sends a RefreshData message through the base class. Status is shown with the turnOn
 * methods of BaseCreateDialog.
 */
package com.galrolix.module.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.EditText;

import com.galrolix.bases.BaseCreateDialog;
import com.galrolix.database.CategoryDataProvider;
import com.galrolix.factory.DataProviderFactory;
import com.galrolix.financemanager.R;

public class CategoryCreateDialog extends BaseCreateDialog
{
    private AutoCompleteTextView mcCategory;
    private AutoCompleteTextView mcSubCategory;
    private EditText             mcComment;
    private String               mCategory;
    private String               mSubCategory;
    private String               mComment;
    /**
     * Row id of the picked category suggestion. -1 means none, which leads to a new top-level
     * category.
     */
    private long                 mCategoryID     = -1;
    /**
     * Trimmed field text at the moment of picking, used to detect whether the user edited the name
     * afterwards.
     */
    private String               mPickedCategory;
    private CategoryDataProvider mCatAdapter;
    
    public CategoryCreateDialog(Context context)
    {
        super(context, R.layout.category_create_dialog);
        
        setTitle(R.string.category_create_dialog_title);
        
        // The provider is built before bindControls, which needs its dropdown items.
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
        OnCategoryItemClickListener lCat = new OnCategoryItemClickListener();
        OnSubCategoryItemClickListener lSubCat = new OnSubCategoryItemClickListener();
        
        android.widget.AdapterView.OnItemSelectedListener sl = new OnCategoryItemSelectedListener();
        
        mcCategory.setOnItemClickListener(lCat);
        mcSubCategory.setOnItemClickListener(lSubCat);
        mcCategory.setOnItemSelectedListener(sl);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initData();
    }
    
    private void initData()
    {
        // The adapter is attached in onCreate, after the constructor has bound the views.
        CursorAdapter adapterCat = mCatAdapter.getCursorAdapter();
        mcCategory.setAdapter(adapterCat);
        mcSubCategory.setAdapter(adapterCat);
        
        mcCategory.setCompletionHint(getContext().getResources().getString(
                R.string.type_start_star_to_display_all));
        mcSubCategory.setCompletionHint(getContext().getResources().getString(
                R.string.type_start_star_to_display_all));
    }
    
    @Override
    protected void OnAddClicked()
    {
        // -1 marks failure. It stays -1 when a picked parent exists but the subcategory is empty,
        // so that case reports a failure.
        long id = -1;
        if (getData())
        {
            turnOnAdding();
            // A picked suggestion's id holds only while its name is left as picked.
            if (!mCategory.equals(mPickedCategory))
                mCategoryID = -1;
            
            // Without a picked parent, a non-empty name creates a top-level row with parent "-1",
            // then the subcategory under the new id. For example, with Food and Lunch, Food gets
            // id 7 and Lunch is created with parent "7".
            if (mCategoryID <= -1)
            {
                if (mCategory.length() > 0)
                {// Create a Category
                    id = mCatAdapter.create(mCategory, "-1", mComment);
                    
                    // If the category create returns -1, the subcategory is skipped and the add
                    // reports failure.
                    if ((mSubCategory.length() > 0) && (id > -1))
                    {// Create a SubCategory
                        id = mCatAdapter.create(mSubCategory, "" + id, mComment);
                    }
                }
                else
                {// Only SubCategory
                    // The name is empty here, so getData has ensured the subcategory is not. It is
                    // created as a top-level row.
                    id = mCatAdapter.create(mSubCategory, "-1", mComment);
                }
            }
            else
            {
                if (mSubCategory.length() > 0)
                {
                    // Parent ids are passed as strings, so the suggestion's row id is turned into
                    // text.
                    id = mCatAdapter.create(mSubCategory, "" + mCategoryID, mComment);
                }
            }
            
            // When two rows are created, id holds the subcategory's result. A failed subcategory
            // create therefore reports failure even though its parent row now exists.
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
    
    private boolean getData()
    {// If both name and subname are empty then display status
        // Both names are trimmed, so whitespace-only entries count as empty. The comment is kept
        // exactly as typed.
        mCategory = mcCategory.getText().toString().trim();
        mSubCategory = mcSubCategory.getText().toString().trim();
        mComment = mcComment.getText().toString();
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
    
    @Override
    protected void OnCloseClicked()
    {
        super.OnCloseClicked();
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
            // id is the row id that the cursor adapter reports for the picked suggestion.
            mCategoryID = id;
            mPickedCategory = mcCategory.getText().toString().trim();
        }
    }
    
    public class OnCategoryItemSelectedListener implements android.widget.AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            
        }
        
        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
            
        }
        
    }
    
}
