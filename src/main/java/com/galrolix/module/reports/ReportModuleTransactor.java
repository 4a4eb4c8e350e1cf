/*
 * Builds a three-tab report that totals withdrawals and deposits per transactor. The constructor
 * first sets a default filter for the current calendar year in mDefaultSelect, then registers tabs
 * whose views are built only when each tab's content is first requested. Tab1 turns the filter
 * into a where clause, fetches rows and sums from the data provider, fills the list and total
 * labels, and calls drawChart. Tab2 and Tab3 show the mDetailChart and mAmountChart bitmaps and
 * pass any message they get to mTab1, which replaces the filter when the message has a "Filter"
 * extra and then invalidates the tabs that exist.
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
import android.widget.TabHost.TabContentFactory;
import android.widget.TextView;

import com.galrolix.bases.BaseModule;
import com.galrolix.bases.ErrorMsgDialog;
import com.galrolix.database.ReportDataProvider;
import com.galrolix.financemanager.R;
import com.galrolix.utility.CommonUtil;

import java.sql.Date;
import java.util.Calendar;
import java.util.Vector;

public class ReportModuleTransactor extends BaseReportModule {

	/**
	 * Constructor
	 * @param context
	 */
	public ReportModuleTransactor(Context context) {
		super(context);
		
		// Tab1's constructor reads mDefaultSelect, so the default filter must exist before any tab
		// content is created.
		initData();
		
		TabHost.TabSpec spec1 = mTabs.newTabSpec("tab1");
		// The factory stores the view it creates in mTab1 so the other tabs can forward messages
		// to it.
		spec1.setContent(new TabContentFactory() {
			public View createTabContent(String tag) {
				mTab1 = new Tab1(getContext());
				return mTab1;
			}});
		spec1.setIndicator(getContext().getString(R.string.report_module_tab_text_sheet));
		mTabs.addTab(spec1);
		
		TabHost.TabSpec spec2 = mTabs.newTabSpec("tab2");
		// mTab2 stays null until this factory runs, which is why processMessage checks it before
		// invalidating.
		spec2.setContent(new TabContentFactory() {
			public View createTabContent(String tag) {
				mTab2 = new Tab2(getContext()); 
				return mTab2;
			}});
		spec2.setIndicator(getContext().getString(R.string.report_module_tab_text_detail_chart));
		mTabs.addTab(spec2);
		
        TabHost.TabSpec spec3 = mTabs.newTabSpec("tab3");
        spec3.setContent(new TabContentFactory() {
			public View createTabContent(String tag) {
				mTab3 = new Tab3(getContext()); 
				return mTab3;
			}});
        spec3.setIndicator(getContext().getString(R.string.report_module_tab_text_amount_chart));
        mTabs.addTab(spec3);
        // Opens on the sheet tab.
        mTabs.setCurrentTab(0);
	}
	
	private Tab1 mTab1;
	private Tab2 mTab2;
	private Tab3 mTab3;
	private Intent mDefaultSelect; 
	
	/**
	 * Builds the default filter as an Intent whose "Date" and "Date2" extras hold java.sql.Date
	 * strings in yyyy-mm-dd form for the first and last day of the current year.
	 */
	void initData() {
		mDefaultSelect = new Intent();
        Calendar cal = Calendar.getInstance();
        // The six-argument set leaves milliseconds unchanged, but toString prints only the date,
        // so they do not affect the filter.
        cal.set(cal.get(Calendar.YEAR), Calendar.DECEMBER, 31, 0, 0, 0);
        Date to = new Date(cal.getTime().getTime());
        // The same Calendar is reused, and its year is read again, so both bounds fall in one
        // year.
        cal.set(cal.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
        long from = cal.getTime().getTime();
        // The offset works out to 86400 × 0 × 1000 = 0 ms, so from stays at January 1.
        from = from - (86400 * 0 * 1000);
        Date dat = new Date(from);
        
        mDefaultSelect.putExtra("Date", dat.toString());
        mDefaultSelect.putExtra("Date2", to.toString());
	}
	
	@Override
	public int getTitleId() {
		return R.string.report_module_translator_title;
	}
	
	/**
	 * List of Tab1
	 */
	class Tab1 extends BaseModule {

		/**
		 * Constructor
		 * @param context
		 */
		public Tab1(Context context) {
			super(context, R.layout.report_module_translator_tab1);
			// Controls must be bound before processFilter, which writes to the sum labels and the
			// list.
			bindControls();
			mDbHelper = (ReportDataProvider) getDataProvider();
			// Errors from the first fetch go to a dialog, so the tab is still built.
			try {
				processFilter();
			} catch(Exception ex) {
				ErrorMsgDialog.showError(ex, context);
			}
		}
		
		private ListView mList;
		private TextView mcSum;
		private TextView mcSumWithDrawal;
		private TextView mcSumDeposit;
		private ReportDataProvider mDbHelper;

		/**
		 * Bind controls
		 */
		void bindControls() {
			mList = (ListView) findViewById(R.id.report_module_list);
			mcSumWithDrawal = (TextView) findViewById(R.id.text_sum_withdrawal);
			mcSumDeposit = (TextView) findViewById(R.id.text_sum_deposit);
			mcSum = (TextView) findViewById(R.id.text_sum_amuont);
		}
		
		protected void processMessage(Intent msg) {
			// Only messages with a "Filter" extra replace the filter, and the whole Intent is
			// swapped, so any of Date, Date2, PersonID or CatID it lacks drops that condition.
			if (msg.hasExtra("Filter")) {
				mDefaultSelect = msg;	
				processFilter();
			}
			
			//////////////////////////////////////
			// Refresh
			mTab1.invalidate();
			if (mTab2!=null) mTab2.invalidate();
	        if (mTab3!=null) mTab3.invalidate();
		}

		/**
		 * Builds a where clause from the current filter, reloads the cursor and sums, updates the
		 * list and labels, asks the host to turn off its status bar, and redraws the transactor
		 * chart.
		 */
		private void processFilter() {
			String where = null; 
			Vector<String> v = new Vector<String>();
			
			String mFrom = mDefaultSelect.getStringExtra("Date");
			String mTo = mDefaultSelect.getStringExtra("Date2");
			String mTransactor = mDefaultSelect.getStringExtra("PersonID");
			String mCategory = mDefaultSelect.getStringExtra("CatID");
			
            // Each value has single quotes doubled before it is embedded, e.g. PersonID "O'Neil"
            // becomes TransactorName LIKE '%O''Neil%'.
            if (mFrom!=null)
                v.add("Date >= '" + mFrom.replaceAll("'", "''") + "'");
            if (mTo != null)
                v.add("Date <= '" + mTo.replaceAll("'", "''") + "'");
            if (mTransactor!=null) 
                // using like for searching
                // to escape out (') in text, take advantage of sql rule: (') = ('')
                v.add("TransactorName LIKE '%" + mTransactor.replaceAll("'", "''") + "%'");
            if (mCategory!=null) 
                // escape out char (') 
                v.add("CategoryName LIKE '%" + mCategory.replaceAll("'", "''") + "%'");
            
            // Joins the conditions, so A and B give "(A) AND (B)", and with no extras where stays
            // null and is passed to fetch unchanged.
            for(String con: v) {
            	if (where!=null)
            		where += " AND (" + con + ")"; 
            	else 
            		where = "(" + con + ")";
            }
            
			// The old cursor is closed before mCurData is replaced.
			if (mCurData != null) mCurData.close();
			mCurData = mDbHelper.fetch(where);
			// The three sums are read from the provider just after fetch runs with the new where
			// clause.
			mSum = mDbHelper.getSum();
			mSumWithdrawal = mDbHelper.getSumWithdrawal();
			mSumDeposit = mDbHelper.getSumDeposit();
			
			loadDataFromCursor();
			mcSum.setText(CommonUtil.getDecimalFormater().format(mSum));
			mcSumWithDrawal.setText(CommonUtil.getDecimalFormater().format(mSumWithdrawal));
			mcSumDeposit.setText(CommonUtil.getDecimalFormater().format(mSumDeposit));
			CommonUtil.setCascadeAnimation(mList);
			
			// ask mother to change status bar
			Intent msgChangeStatus = new Intent();
			// The message carries only this extra.
			msgChangeStatus.putExtra("TurnOffStatusBar", "TurnOffStatusBar");
			sendMessage(msgChangeStatus);
			
			// Groups the chart by TransactorName, titled with the transactor amount string.
			drawChart("TransactorName", R.string.report_module_text_amount_transactor);
			
		}

		/**
		 * Load data for mList
		 */
		private void loadDataFromCursor() {
			// Columns map to view ids by position, so TransactorName fills field_transactor and
			// AmountTotal fills field_amount.
			String[] from = new String[] {"TransactorName", 
					"Withdrawal", "Deposit", "AmountTotal"};
			int[] to = new int[] {R.id.field_transactor, R.id.field_withdrawal, R.id.field_deposit, R.id.field_amount};
			
			ListAdapter adapter = new myCustomSimpleCursorAdapter(getContext(), R.layout.report_module_translator_tab1_list_row, mCurData, from, to);
			mList.setAdapter(adapter);
		}
	}
	
	/**
	 * Detail Chart
	 */
	class Tab2 extends BaseModule {

		private GridView mGridView;
		/**
		 * Constructor
		 * @param context
		 */
		public Tab2(Context context) {
			super(context, R.layout.report_module_translator_tab2);
			setBackgroundColor(getResources().getColor(R.color.CYAN));
            mGridView = (GridView) findViewById(R.id.grid_help);
            // The grid lists the tooltip help entries.
            mGridView.setAdapter(mReportTooltipHelpAdapter);
            
            ImageView image = (ImageView) findViewById(R.id.imageView);
            // Shows the mDetailChart bitmap as it is when this tab is built.
            image.setImageBitmap(mDetailChart);
		}
		
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
		}
		
		/**
		 * Upon receive a message and prepare
		 */
		protected void processMessage(Intent msg) {	
			// All handling goes through mTab1, which refreshes this tab as well.
			mTab1.processMessage(msg);
		}
	}

	class Tab3 extends BaseModule {


		/**
		 * Constructor
		 * @param context
		 */
			public Tab3(Context context) {
			super(context, R.layout.report_module_translator_tab3);
			setBackgroundColor(getResources().getColor(R.color.TRANSPARENT));
            GridView grid = (GridView) findViewById(R.id.grid_help);
            grid.setAdapter(mReportTooltipHelpAdapter);
            // The help grid is set up but hidden on this tab.
            grid.setVisibility(View.GONE);
            
            ImageView image = (ImageView) findViewById(R.id.imageView);
            image.setImageBitmap(mAmountChart);
		}
		
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
		}
		
		/**
		 * Upon receive a message and prepare
		 */
		protected void processMessage(Intent msg) {	
			mTab1.processMessage(msg);
		}
	}	
	
	/**
	 * Custom Cursor Adapter
	 */
	class myCustomSimpleCursorAdapter extends SimpleCursorAdapter {
		public myCustomSimpleCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
		}
		
		@Override
		public void setViewText(TextView v, String text) {
			// Amount text is reformatted before the base class sets it on the view.
			super.setViewText(v, convText(v, text));
		}

		/**
		 * Convertion for amount txt fields
		 * @param v
		 * @param text
		 * @return
		 */
		private String convText(TextView v, String text) {
			// Only the three amount fields are reformatted, and other text passes through
			// unchanged.
			switch(v.getId()) {
				case R.id.field_amount:
				case R.id.field_deposit:
				case R.id.field_withdrawal:
					// Text that is not a number makes Double.valueOf throw, e.g. "1500.5" is
					// parsed and then formatted by the shared decimal formatter.
					double dblAmt = Double.valueOf(text);
					text = CommonUtil.getDecimalFormater().format(dblAmt);
					break;
			}
			
			return text;
		}
		
	};
}
