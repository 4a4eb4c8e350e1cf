/*
 * Shows the same three-tab report as the general transaction module, but groups the sheet and
 * charts by full sub-category name instead of by day. Tab1 turns the filter extras in
 * mDefaultSelect into a WHERE clause, fetches the rows and sums, fills the list and draws the
 * charts. Tab2 and Tab3 display the detail and amount chart bitmaps and hand every message to
 * Tab1. After a reload, Tab1 invalidates itself and whichever other tabs have been created.
 */
package com.galrolix.module.reports;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.galrolix.bases.BaseModule;
import com.galrolix.bases.ErrorMsgDialog;
import com.galrolix.database.ReportDataProvider;
import com.galrolix.financemanager.R;
import com.galrolix.utility.CommonUtil;

import java.util.Vector;

public class ReportModuleSubCategory extends BaseReportModule {
	
	protected Tab1 mTab1;
	protected Tab2 mTab2;
	protected Tab3 mTab3;	
	
	/**
	 * Takes no default query, so the first load filters on whatever mDefaultSelect already holds.
	 */
	public ReportModuleSubCategory(Context context) {
		super(context);
				
		TabHost.TabSpec spec = mTabs.newTabSpec("tab1");
		// Each factory fills its tab field only when that tab's content is built, which is why
		// mTab2 and mTab3 may still be null when Tab1 handles a message.
		spec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				mTab1 = new Tab1(getContext());
				return mTab1;
			}
		});
		spec.setIndicator(getContext().getString(R.string.report_module_tab_text_sheet));
		mTabs.addTab(spec);	

		spec = mTabs.newTabSpec("tab2");
		spec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				mTab2 = new Tab2(getContext());
				return mTab2;
			}
		});
		spec.setIndicator(getContext().getString(R.string.report_module_tab_text_detail_chart));
		mTabs.addTab(spec);
		
		spec = mTabs.newTabSpec("tab3");
		spec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				mTab3 = new Tab3(getContext());
				return mTab3;
			}
		});
		spec.setIndicator(getContext().getString(R.string.report_module_tab_text_amount_chart));
		mTabs.addTab(spec);

		
		mTabs.setCurrentTab(0);
	}

	@Override
	public int getTitleId() {
		return R.string.report_module_sub_category_title;
	}
	
	class Tab1 extends BaseModule {		
		private ListView mList;
		private TextView mcSumWithDrawal;
		private TextView mcSumDeposit;	
		private TextView mcSum;
		private ReportDataProvider mDbHelper;
		
		public Tab1(Context context) {
			super(context, R.layout.report_module_sub_category_tab1);

	        // Initiate data and loads
			bindControls();			
			mDbHelper =  (ReportDataProvider) getDataProvider();			
			// Errors from the first load go to an error dialog. Later reloads from processMessage
			// propagate to the caller.
			try {
				processFilter();				
			} catch (Exception ex) {
				ErrorMsgDialog.showError(ex, context);
			}
		}
		
		void bindControls() {						
			mList = (ListView) findViewById(R.id.report_module_list);
			mcSumWithDrawal = (TextView)findViewById(R.id.text_sum_withdrawal);
        	mcSumDeposit = (TextView)findViewById(R.id.text_sum_deposit);
        	mcSum = (TextView)findViewById(R.id.text_sum_amuont);
		}
		
		@Override
		protected void processMessage(Intent msg) {			
			// A message without a Filter extra only triggers a repaint. With one, the message
			// itself becomes the filter, and keys it omits no longer restrict the query.
			if (msg.hasExtra("Filter")) {
				mDefaultSelect = msg;
				processFilter();
			}
			mTab1.invalidate();
			
			if (mTab2!=null)
				mTab2.invalidate();
			if (mTab3!=null)
				mTab3.invalidate();
		}
		
		/**
		 * Every non-null extra yields one quoted condition, and these are ANDed inside
		 * parentheses. For example, a transactor of Ann's with no dates gives (TransactorName LIKE
		 * '%Ann''s%'). When no extra is present, where remains null.
		 */
		private void processFilter()  {
			String where = null;			
			Vector<String> v = new Vector<String>();			
			String mFrom = mDefaultSelect.getStringExtra("Date");
			String mTo = mDefaultSelect.getStringExtra("Date2");
			String mTransactor = mDefaultSelect.getStringExtra("PersonID");
			String mCategory = mDefaultSelect.getStringExtra("CatID");
			
			if (mFrom != null)
				v.add("Date >= '"+mFrom.replaceAll("'", "''")+"'");					
			if (mTo != null)
				v.add("Date <= '"+mTo.replaceAll("'", "''")+"'");																
			if (mTransactor != null)
				v.add("TransactorName LIKE '%"+ mTransactor.replaceAll("'", "''")+"%'");			
			if (mCategory != null)
				v.add("CategoryName LIKE '%"+ mCategory.replaceAll("'", "''")+"%'");			
			
			for (String con : v) {
				if (where != null)
					where += " AND (" + con + ")";
				else
					where = "(" + con + ")";
			}
			
			// all: load data to compute report			
			if (mCurData != null) mCurData.close();
			// The prior cursor was closed just before this call. The sums come from the provider
			// immediately after the fetch.
			mCurData = mDbHelper.fetch(where);
			mSum = mDbHelper.getSum();
			mSumWithdrawal = mDbHelper.getSumWithdrawal();
			mSumDeposit = mDbHelper.getSumDeposit();
			
			// populate UI and draw chart
			loadDataFromCursor();
			CommonUtil.setCascadeAnimation(mList);
			Intent msgChangeStatus = new Intent();
			mcSum.setText(CommonUtil.getDecimalFormater().format(mSum));
			mcSumWithDrawal.setText(CommonUtil.getDecimalFormater().format(mSumWithdrawal));
			mcSumDeposit.setText(CommonUtil.getDecimalFormater().format(mSumDeposit));
	        msgChangeStatus.putExtra("TurnOffStatusBar", "TurnOffStatusBar");
	        sendMessage(msgChangeStatus);
	        // Charts are keyed on CategoryFullName, matching the first column shown in each list
	        // row.
	        drawChart("CategoryFullName", R.string.report_module_text_amount_sub_category);
		}
		
		/**
		 * Column names and view ids pair up by index: CategoryFullName goes to field_category, and
		 * so on down both arrays.
		 */
		private void loadDataFromCursor(){
			String[] from = new String[] {"CategoryFullName", "Withdrawal",
										  "Deposit",
										  "AmountTotal"};
			ListAdapter adapter = 
					new myCustomSimpleCursorAdapter(getContext(), 
													R.layout.report_module_sub_category_tab1_list_row,
													mCurData, 
													from, 
													new int[] {	R.id.field_category, 
																R.id.field_withdrawal,
																R.id.field_deposit,
																R.id.field_amount});
			mList.setAdapter(adapter);
		}
	}
	
	class Tab2 extends BaseModule{

		private GridView mGridView; 
		
		public Tab2(Context context) {
			super(context, R.layout.report_module_sub_category_tab2);
			
			setBackgroundColor(getResources().getColor(R.color.CYAN));
			
			// bindControl
			mGridView = (GridView) findViewById(R.id.grid_help);
			// Shares the module's help adapter, and shows the detail chart bitmap present when the
			// tab is constructed.
			mGridView.setAdapter(mReportTooltipHelpAdapter);
			
			ImageView imageView = (ImageView) findViewById(R.id.imageView);
			imageView.setImageBitmap(mDetailChart);
		}

		protected void onDraw(Canvas canvas){
			super.onDraw(canvas);
		}

		@Override
		protected void processMessage(Intent msg) {
			mTab1.processMessage(msg);
		}
	
	}
	
	class Tab3 extends BaseModule{

		public Tab3(Context context) {
			super(context, R.layout.report_module_sub_category_tab3);
			
			setBackgroundColor(getResources().getColor(R.color.TRANSPARENT));			
			GridView mGridView = (GridView) findViewById(R.id.grid_help);
			mGridView.setAdapter(mReportTooltipHelpAdapter);
			// The help grid is hidden here, leaving only the amount chart visible.
			mGridView.setVisibility(View.GONE);
			
			ImageView imageView = (ImageView) findViewById(R.id.imageView);
			imageView.setImageBitmap(mAmountChart);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
		}
		
		@Override
		protected void processMessage(Intent msg) {
			// Delegates to Tab1, so any filter message reaching this tab reloads the one shared
			// data set.
			mTab1.processMessage(msg);
		}
	};		
	
	class myCustomSimpleCursorAdapter extends SimpleCursorAdapter {

	    public myCustomSimpleCursorAdapter(Context context, int layout, Cursor c,
	            String[] from, int[] to) {
	        super(context, layout, c, from, to);
	    }
	    
	    public void setViewText(TextView v, String text) {
	        super.setViewText(v, convText(v, text));
	    }

	    /**
	     * Money views parse their text with Double.valueOf and reformat it with the app's decimal
	     * formatter, so those columns need numeric text. The category view is returned as given.
	     */
	    private String convText(TextView v, String text) {

	        switch (v.getId()) {
	            case R.id.field_amount:
	            case R.id.field_deposit:
	            case R.id.field_withdrawal:
	            	double dblAmt = Double.valueOf(text);
	                text = CommonUtil.getDecimalFormater().format(dblAmt); 
	                break;
	        }

	        return (text);
	    }
	}
}
