/*
 * Menu of report entries. Each of the five views in mArrControlId gets a click listener that sends
 * a "TurnOnModule" message naming the matching report module constant from ModuleFactory. On
 * creation the module also posts a status text with a total.
 */
package com.galrolix.module.reports;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.galrolix.bases.BaseModule;
import com.galrolix.factory.ModuleFactory;
import com.galrolix.financemanager.R;

/**
 * @fn ReportModule
 *
 * @Class ReportModule
 * @package com.galrolix.module.reports
 * @file ReportModule.java
 *
 */
public class ReportModule extends BaseModule {
	
	/**
	 * @var mArrControlId
	 */
	int [] mArrControlId = {R.id.cashflow, R.id.transaction, R.id.allcategory, R.id.subcategory, R.id.transactor};
	
	/**
	 * @constructor ReportModule
	 *
	 * @param context
	 */
	public ReportModule(Context context) {
		super(context, R.layout.report_module);
		bindEvents();
		loadData();
	}
	
	/**
	 * @fn loadData
	 *
	 */
	void loadData() {
		//Pass the total record to Toolbar to display
    	Intent msgChangeStatus = new Intent(); 
    	// The total is the literal 5, the same as the number of entries in mArrControlId, rather
    	// than a count read from data.
    	String total = getResources().getString(R.string.string_total) + " 5 ";
    	msgChangeStatus.putExtra("ChangeStatusMessage", total);  
    	sendMessage(msgChangeStatus); 
	}
	
	@Override
	public int getTitleId() {
		return R.string.report_module_title;
	}
	
	void bindEvents() {
		//Attach a click listener to each report entry
		for (int i = 0; i < mArrControlId.length; i++) {
			// Every id must be present in the report_module layout, or findViewById returns null
			// here.
			View v = findViewById(mArrControlId[i]);
			v.setOnClickListener(new OnReportModuleClickListener());
		}
	}

    /**
     * This module supports no menu functions
     */	
	@Override
	public int [] getFunctionIDArray() {
    	int [] functionIDArray = {};
		return functionIDArray;
	}	
	
	/**
	 * @var OnReportModuleClickListener
	 *
	 */
	class OnReportModuleClickListener implements android.view.View.OnClickListener {

		/*
		 * (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
		    Intent msg = new Intent();
		    // A view id outside these cases still sends the message, but without a TurnOnModule
		    // extra.
		    switch(v.getId()){
		    case R.id.cashflow:
		    	msg.putExtra("TurnOnModule", ModuleFactory.MODULE_REPORT_GENERAL_CASH);
			    break;
		    case R.id.transaction:
		    	msg.putExtra("TurnOnModule", ModuleFactory.MODULE_REPORT_GENERAL_TRANSACTION);		    	
			    break;
		    case R.id.allcategory:
		    	msg.putExtra("TurnOnModule", ModuleFactory.MODULE_REPORT_ALL_CATEGORY);		    	
			    break;
		    case R.id.subcategory:
		    	msg.putExtra("TurnOnModule", ModuleFactory.MODULE_REPORT_SUB_CATEGORY);		    	
			    break;
		    case R.id.transactor:
		    	msg.putExtra("TurnOnModule", ModuleFactory.MODULE_REPORT_TRANSACTOR);		    	
			    break;			    			    
		    }
		    sendMessage(msg);	
		}
	}
}
