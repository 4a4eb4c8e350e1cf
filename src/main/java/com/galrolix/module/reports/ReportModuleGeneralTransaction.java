/*
 * Shows a transaction report in three tabs: a sheet listing withdrawal, deposit and total per day
 * with their sums, a detail chart and an amount chart. Tab1 does all the data work. It turns the
 * filter extras held in mDefaultSelect into a SQL WHERE clause, fetches a cursor and the sums from
 * the report data provider, fills the list and draws the charts. Tab2 and Tab3 only show the chart
 * bitmaps and hand any message they get to Tab1, which refilters and repaints every tab that
 * exists.
 */
package com.galrolix.module.reports;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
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

/**
 * General report, for example expenditure or income.
 */
public class ReportModuleGeneralTransaction extends BaseReportModule {
	
	protected Tab1 mTab1;
	protected Tab2 mTab2;
	protected Tab3 mTab3;
	
	/**
	 * Only the Date and Date2 strings are copied from defaultQuery, so the sheet starts limited to
	 * that range. With a null bundle, mDefaultSelect keeps whatever it already holds.
	 */
	public ReportModuleGeneralTransaction(Context context, Bundle defaultQuery) {
		super(context);
		
		if (defaultQuery != null) {
			mDefaultSelect.putExtra("Date", defaultQuery.getString("Date"));
			mDefaultSelect.putExtra("Date2", defaultQuery.getString("Date2"));			
		}
		
		TabHost.TabSpec spec = mTabs.newTabSpec("tab1");
		// Tab views are built lazily by these factories, so mTab1, mTab2 and mTab3 stay null until
		// their content is created. The null checks in Tab1.processMessage rely on this.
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
		return R.string.report_module_general_transaction_title;
	}
	
	class Tab1 extends BaseModule {		
		private ListView mList;
		private TextView mcSumWithDrawal;
		private TextView mcSumDeposit;	
		private TextView mcSum;
		private ReportDataProvider mDbHelper;
		
		public Tab1(Context context) {
			super(context, R.layout.report_module_general_transaction_tab1);

	        // Initiate data and loads
			bindControls();			
			mDbHelper =  (ReportDataProvider) getDataProvider();			
			// A failure during the first load is shown in an error dialog instead of escaping the
			// constructor. Reloads through processMessage are not wrapped this way.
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
		
		/**
		 * Each filter extra that is present adds one condition, with single quotes doubled so the
		 * value stays inside its SQL literal. For example, a category of Kid's becomes
		 * CategoryName LIKE '%Kid''s%'. Conditions are parenthesised and joined with AND, so From
		 * and To give (Date >= 'a') AND (Date <= 'b'). With no extras set, where stays null.
		 */
		private void processFilter()  {
			
			String where = null;			
			Vector<String> v = new Vector<String>();
			
			String mFrom = mDefaultSelect.getStringExtra("Date");
			String mTo = mDefaultSelect.getStringExtra("Date2");
			String mTransactor = mDefaultSelect.getStringExtra("PersonID");
			String mCategory = mDefaultSelect.getStringExtra("CatID");
			Log.d("date", String.format("From:%s; To:%s", mFrom, mTo));
			if (mFrom!=null)
				v.add("Date >= '"+mFrom.replaceAll("'", "''")+"'");					
			if (mTo!=null)
				v.add("Date <= '"+mTo.replaceAll("'", "''")+"'");																
			if (mTransactor!=null)
				v.add("TransactorName LIKE '%"+ mTransactor.replaceAll("'", "''")+"%'");			
			if (mCategory!=null)
				v.add("CategoryName LIKE '%"+ mCategory.replaceAll("'", "''")+"%'");			
			
			for (String con : v) {
				if (where!=null) {
					where += " AND (" + con + ")";
				} else {
					where = "(" + con + ")";
				}
			}
			
			// all: load data to compute report			
			if (mCurData != null) mCurData.close();
			// The old cursor is closed just above before it is replaced, so reloads do not pile up
			// open cursors. The three sums are read from the provider right after this fetch.
			mCurData = mDbHelper.fetch(where);
			mSum = mDbHelper.getSum();
			mSumWithdrawal = mDbHelper.getSumWithdrawal();
			mSumDeposit = mDbHelper.getSumDeposit();
			
			// populate UI and draw chart
			loadDataFromCursor();
			mcSum.setText(CommonUtil.getDecimalFormater().format(mSum));
			mcSumWithDrawal.setText(CommonUtil.getDecimalFormater().format(mSumWithdrawal));
			mcSumDeposit.setText(CommonUtil.getDecimalFormater().format(mSumDeposit));
			CommonUtil.setCascadeAnimation(mList);
			// Once the data is shown, sends a message carrying the TurnOffStatusBar extra, then
			// draws the charts keyed on the Date column.
			Intent msgChangeStatus = new Intent();
	        msgChangeStatus.putExtra("TurnOffStatusBar", "TurnOffStatusBar");
	        sendMessage(msgChangeStatus);
	        drawChart("Date", R.string.report_module_text_amount_daily);	        
		}
		
		/**
		 * The from columns and the view ids are matched by position, so the two arrays must stay
		 * aligned one to one.
		 */
		private void loadDataFromCursor(){
			String[] from = new String[] {"Date", "Withdrawal",
										  "Deposit",
										  "AmountTotal"};
			ListAdapter adapter = 
					new myCustomSimpleCursorAdapter(getContext(), 
													R.layout.report_module_general_transaction_tab1_list_row,
													mCurData, 
													from, 
													new int[] {	R.id.field_day, 
																R.id.field_withdrawal,
																R.id.field_deposit,
																R.id.field_amount});
			mList.setAdapter(adapter);
		}

		@Override
		protected void processMessage(Intent msg) {
			// Only an intent with a Filter extra replaces mDefaultSelect. The whole intent becomes
			// the new filter, so any of the four keys it lacks drops that condition. Every
			// message, filter or not, invalidates the tabs that exist.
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
	}
	
	class Tab2 extends BaseModule{

		private GridView mGridView; 
		
		public Tab2(Context context) {
			super(context, R.layout.report_module_general_transaction_tab2);
			
			setBackgroundColor(getResources().getColor(R.color.CYAN));
			
			// bindControl
			mGridView = (GridView) findViewById(R.id.grid_help);
			// Uses the module's shared tooltip help adapter and shows the detail chart bitmap as
			// it stands when this tab is built.
			mGridView.setAdapter(mReportTooltipHelpAdapter);
			
			ImageView imageView = (ImageView) findViewById(R.id.imageView);
			imageView.setImageBitmap(mDetailChart);
			
		}

		protected void onDraw(Canvas canvas){
			super.onDraw(canvas);
		}

		@Override
		protected void processMessage(Intent msg) {
			// Forwards to Tab1, which must already exist, so a filter sent from this tab reloads
			// the shared data.
			mTab1.processMessage(msg);
		}
	
	}
	
	class Tab3 extends BaseModule{

		public Tab3(Context context) {
			super(context, R.layout.report_module_general_transaction_tab3);
			
			setBackgroundColor(getResources().getColor(R.color.TRANSPARENT));
			
			GridView mGridView = (GridView) findViewById(R.id.grid_help);
			mGridView.setAdapter(mReportTooltipHelpAdapter);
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
	     * For the amount, deposit and withdrawal views, the text is parsed as a double and
	     * reformatted, so those columns must hold numeric text or Double.valueOf throws. The day
	     * view passes through unchanged.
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
