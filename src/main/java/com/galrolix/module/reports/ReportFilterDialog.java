/*
 * Dialog that collects a report filter: a date range, a transactor and a category. The two text
 * fields auto-complete from the transactor and category data providers. Controls are bound in the
 * constructor, given current-year defaults and adapters in onCreate, and read back when Filter is
 * pressed. A "Filter" message is sent only when both dates pass CommonUtil.isValidDate; otherwise
 * the invalid-date state is shown and nothing is sent.
 */
package com.galrolix.module.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;

import com.galrolix.bases.BaseFilterDialog;
import com.galrolix.database.CategoryDataProvider;
import com.galrolix.database.TransactorDataProvider;
import com.galrolix.factory.DataProviderFactory;
import com.galrolix.financemanager.R;
import com.galrolix.utility.CommonUtil;
import com.galrolix.widget.DateSpinner;

import java.sql.Date;
import java.util.Calendar;

/**
 * @fn ReportFilterDialog
 *
 * @Class ReportFilterDialog
 * @package com.galrolix.module.reports
 * @file ReportFilterDialog.java
 *
 */
public class ReportFilterDialog extends BaseFilterDialog {

	/**
	 * @var mcTo
	 */
	private DateSpinner mcTo;

	/**
	 * @var mcFrom
	 */
	private DateSpinner mcFrom;

	/**
	 * @var mcTransactor
	 */
	private AutoCompleteTextView mcTransactor;

	/**
	 * @var mcCategory
	 */
	private AutoCompleteTextView mcCategory;
	
	/**
	 * @var mFrom
	 */
	private String mFrom;
	
	/**
	 * @var mTo
	 */
	private String mTo;
	
	/**
	 * @var mTransactor
	 */
	private String mTransactor;
	
	/**
	 * @var mCategory
	 */
	private String mCategory;
	
	/**
	 * @var mTranerAdapter
	 */
	private TransactorDataProvider mTranerAdapter = (TransactorDataProvider) DataProviderFactory.create(R.layout.transactor_module, getContext());
	
	/**
	 * @var mCatAdapter
	 */
	private CategoryDataProvider mCatAdapter = (CategoryDataProvider) DataProviderFactory.create(R.layout.category_module, getContext());	
	
	/**
	 * @constructor ReportFilterDialog
	 *
	 * @param context	the context which this class belongs to
	 */
	public ReportFilterDialog(Context context) {
		//init and bind controls
		super(context, R.layout.report_filter_dialog);
		// Binding runs after super has set the layout, so the controls exist before onCreate's
		// initData uses them.
		bindControls();
	}
	
	/**
	 * @fn bindControls
	 * bind screen's controls to variables
	 *  
	 *
	 */
	private void bindControls() {
		mcFrom = (DateSpinner) findViewById(R.id.edit_from);
		mcTo = (DateSpinner) findViewById(R.id.edit_to);
		mcTransactor = (AutoCompleteTextView)findViewById(R.id.edit_transactor);
		mcCategory = (AutoCompleteTextView)findViewById(R.id.edit_category);	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
	}	
	
	/**
	 * @fn initData
	 *
	 */
	private void initData() {
		// Uses the same current-year range as BaseReportModule.initData, so the dialog opens on
		// the default report selection.
		Calendar cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR), Calendar.DECEMBER, 31, 0, 0, 0);
		Date toDate = new Date(cal.getTime().getTime());		
		cal.set(cal.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
		Date fromDate = new Date(cal.getTime().getTime());
		mcFrom.setDate(fromDate.toString());
		mcTo.setDate(toDate.toString());			
		// Each field's suggestions come from the cursor adapter of the provider created at field
		// initialization.
		CursorAdapter adapterTraner =  mTranerAdapter.getCursorAdapter();
		mcTransactor.setAdapter(adapterTraner); //Bind data
		CursorAdapter adapterCat =  mCatAdapter.getCursorAdapter();
		mcCategory.setAdapter(adapterCat); //Bind data
		mcTransactor.setCompletionHint(getContext().getResources().getString(R.string.type_start_star_to_display_all));
		mcCategory.setCompletionHint(getContext().getResources().getString(R.string.type_start_star_to_display_all));
	}
	
	@Override
	protected void OnFilterClicked() {
		Intent msg = new Intent(); //message intent
		msg.putExtra("Filter", "Filter");
		getData();
		boolean checkdataOk = false;
		// From is checked first, and when it fails To is not checked. Either failure calls
		// turnOnInvalidDate and leaves checkdataOk false.
		if (CommonUtil.isValidDate(mFrom)) {
			if (CommonUtil.isValidDate(mTo)) {
				checkdataOk = true;
			} else {
				turnOnInvalidDate();
			}
		} else {
			turnOnInvalidDate();
		}    	
		if (checkdataOk) {
		    // The keys Date and Date2 match the default selection built in
		    // BaseReportModule.initData. PersonID and CatID carry the typed text, or null when the
		    // field is blank.
		    msg.putExtra("Date", mFrom);
		    msg.putExtra("Date2", mTo);
		    msg.putExtra("PersonID", mTransactor);
		    msg.putExtra("CatID", mCategory);	
		    sendMessage(msg);
		    // The error status is cleared only after a successful send.
		    ClearStatus();  //clear the error status			
		}		
	}
			
	/**
     * @fn getData
     *
     */
    void getData() {
        mFrom = mcFrom.getText().toString().trim();
        mTo = mcTo.getText().toString().trim();
        mTransactor = mcTransactor.getText().toString().trim();
        mCategory = mcCategory.getText().toString().trim();
        // A blank transactor or category becomes null instead of an empty string. The date strings
        // are kept as typed after trimming.
        if (mTransactor.length() <= 0) {
        	mTransactor = null;
        }
        if (mCategory.length() <= 0) {
        	mCategory = null;
        }
    }
}
