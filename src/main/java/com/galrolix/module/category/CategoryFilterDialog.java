/*
 * Dialog that collects category filter values and sends them with a Filter marker through
 * BaseFilterDialog's sendMessage. All three fields are read and trimmed only when Filter is
 * clicked, and empty fields are sent as empty strings. The name fields autocomplete from a
 * CategoryDataProvider built the same way as in the other category dialogs.
 */
package com.galrolix.module.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.EditText;

import com.galrolix.bases.BaseFilterDialog;
import com.galrolix.database.CategoryDataProvider;
import com.galrolix.factory.DataProviderFactory;
import com.galrolix.financemanager.R;

public class CategoryFilterDialog extends BaseFilterDialog
{
    private AutoCompleteTextView mcCategory;
    private AutoCompleteTextView mcSubCategory;
    private EditText             mcComment;
    private String               mCategory;
    private String               mSubCategory;
    private String               mComment;
    /**
     * A field initializer runs right after the super constructor returns and before bindControls.
     * So getContext is already available, and the provider exists before its dropdown items are
     * read.
     */
    private CategoryDataProvider mCatAdapter=(CategoryDataProvider)DataProviderFactory.create(
            R.layout.category_module, getContext());
    
    public CategoryFilterDialog(Context context)
    {
        super(context, R.layout.category_filter_dialog);
        bindControls();
    }
    
    private void bindControls()
    {
        mcCategory = (AutoCompleteTextView) findViewById(R.id.edit_name);
        mcSubCategory = (AutoCompleteTextView) findViewById(R.id.edit_subname);
        mcComment = (EditText) findViewById(R.id.edit_comment);
        
        setOnSelectDataListener(R.id.txtName, mcCategory, mCatAdapter.getDropdownItems());
        setOnSelectDataListener(R.id.txtSubname, mcSubCategory, mCatAdapter.getDropdownItems());
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initData();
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
    
    @Override
    protected void OnFilterClicked()
    {
        Intent msg = new Intent();
        
        msg.putExtra("Filter", "Filter");
        
        getData();
        msg.putExtra("Name", mCategory);
        // The subcategory text goes under the ParentCatID key as a name, not as a row id.
        msg.putExtra("ParentCatID", mSubCategory);
        msg.putExtra("Comment", mComment);

        sendMessage(msg);
    }

    void getData()
    {
        mCategory = mcCategory.getText().toString().trim();
        mSubCategory = mcSubCategory.getText().toString().trim();
        // Unlike in the create dialog, the comment is trimmed here too.
        mComment = mcComment.getText().toString().trim();
    }
}
