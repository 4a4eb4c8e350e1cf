/*
 * Builds a three-tab monthly cash report. The first tab queries ReportDataProvider with a where
 * clause built from the filter extras, lists withdrawal, deposit and total per month with three
 * totals, and calls drawChart grouped by Month. The other two tabs show the mDetailChart and
 * mAmountChart bitmaps and forward every message to the first tab. Tapping a month row sends a
 * message to open the general-transaction module for that month's first through last day. The
 * filter intent, cursor and sums are BaseReportModule fields shared by all tabs.
 */
package com.galrolix.module.reports;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.galrolix.factory.ModuleFactory;
import com.galrolix.financemanager.R;
import com.galrolix.utility.CommonUtil;
import com.galrolix.utility.DateUtil;

import java.util.Vector;

public class ReportModuleGeneralCash extends BaseReportModule {
	private Tab1 mTab1;
	private Tab3 mTab3;
	private Tab2 mTab2;

	class Tab1 extends BaseModule {
		private ListView mList;
		private TextView mcSum;
		private TextView mcSumDeposit;
		private TextView mcSumWithDrawal;
		private ReportDataProvider mDbHelper;

		public Tab1(Context context) {
			super(context, R.layout.report_module_general_cash_tab1);
			bindControls();
			mDbHelper = (ReportDataProvider) getDataProvider();
			// An exception from the first query is shown in a dialog instead of escaping the
			// constructor, so the tab view is still handed to the TabHost.
			try {
				processFilter();
			} catch (Exception ex) {
				ErrorMsgDialog.showError(ex, context);
			}
		}

		@Override
		protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent msg = new Intent();
			// Opens the transaction list for the clicked month
			msg.putExtra("TurnOnModule", ModuleFactory.MODULE_REPORT_GENERAL_TRANSACTION);

			Bundle data = new Bundle();
			// The clicked position indexes mCurData directly, which holds because the list adapter
			// is built over that same cursor.
			mCurData.moveToPosition(position);
			String month = mCurData.getString(mCurData.getColumnIndex("Month"));
			String fromDate = month + "-01";
			// "-01" is appended to Month to form a start date, and DateUtil gives the month's last
			// day, padded to two digits. If Month is "YYYY-MM" and the result is 30, the range is
			// "YYYY-MM-01" to "YYYY-MM-30".
			String toDate = String.format("%s-%02d", month, DateUtil.getActualMaximumOfMonth(fromDate));

			data.putString("Date", fromDate);
			data.putString("Date2", toDate);
			// The range goes in a Bundle under "Data", using the same "Date" and "Date2" keys that
			// processFilter reads.
			msg.putExtra("Data", data);
			sendMessage(msg);
		}

		void bindControls() {
			mList = (ListView) findViewById(R.id.report_module_list);
			mcSumWithDrawal = (TextView) findViewById(R.id.text_sum_withdrawal);
			mcSumDeposit = (TextView) findViewById(R.id.text_sum_deposit);
			mcSum = (TextView) findViewById(R.id.text_sum_amuont);		

			OnListItemClickedListener onListItemClickedListener = new OnListItemClickedListener();
			mList.setOnItemClickListener(onListItemClickedListener);
		}

		@Override
		protected void processMessage(Intent msg) {
			// Only messages with a "Filter" extra replace mDefaultSelect and re-query; other
			// messages just redraw.
			if (msg.hasExtra("Filter")) {
				// Default filter.
				mDefaultSelect = msg;
				processFilter();
			}
			mTab1.invalidate();
			// mTab2 and mTab3 exist only after TabHost has first built their content, so they are
			// checked for null.
			if (mTab2 != null) {
				mTab2.invalidate();
			}
			if (mTab3 != null) {
				mTab3.invalidate();
			}
		}

		/**
		 * Filter data before reloading to UI
		 */
		private void processFilter() {
			// Each non-null extra adds one parenthesised condition joined by AND, with single
			// quotes doubled. For example, Date2 "b" plus PersonID "p" gives (Date <= 'b') AND
			// (TransactorName LIKE '%p%'). If no extras are set, where stays null.
			String where = null;
			Vector<String> v = new Vector<String>();
			// Default date from
			String mFrom = mDefaultSelect.getStringExtra("Date");
			// Default date to
			String mTo = mDefaultSelect.getStringExtra("Date2");
			String mTransactor = mDefaultSelect.getStringExtra("PersonID");
			String mCategory = mDefaultSelect.getStringExtra("CatID");

			if (mFrom != null) {
				v.add("Date >= '" + mFrom.replaceAll("'", "''") + "'");
			}
			if (mTo != null) {
				v.add("Date <= '" + mTo.replaceAll("'", "''") + "'");
			}
			if (mTransactor != null) {
				v.add("TransactorName LIKE '%" + mTransactor.replaceAll("'", "''") + "%'");
			}
			if (mCategory != null) {
				// The category filter here matches CategoryName as a substring.
				v.add("CategoryName LIKE '%" + mCategory.replaceAll("'", "''") + "%'");
			}
			for (String con : v) {
				if (where != null) {
					where = where + " AND (" + con + ")";
				} else {
					where = "(" + con + ")";
				}
			}

			// Load data from database
			if (mCurData != null) mCurData.close();
			// The sums below take no where clause and are read after this fetch, so fetch must
			// come first.
			mCurData = mDbHelper.fetch(where);
			// Query to get amount total
			mSum = mDbHelper.getSum();
			// Query to get withdraw total cost
			mSumWithdrawal = mDbHelper.getSumWithdrawal();
			// Query to get deposit total cost
			mSumDeposit = mDbHelper.getSumDeposit();

			// Reload data into listview
			loadDataFromCursor();
			// Set total cost text
			mcSum.setText(CommonUtil.getDecimalFormater().format(mSum));
			// Set withdraw total text
			mcSumWithDrawal.setText(CommonUtil.getDecimalFormater().format(mSumWithdrawal));
			// Set deposit total text
			mcSumDeposit.setText(CommonUtil.getDecimalFormater().format(mSumDeposit));
			// Set cascade animation for listview
			CommonUtil.setCascadeAnimation(mList);

			// Turn off status bar
			Intent msgChangeStatus = new Intent();
			msgChangeStatus.putExtra("TurnOffStatusBar", "TurnOffStatusBar");
			sendMessage(msgChangeStatus);
			// Groups the chart by Month, the same key onItemClick reads from the cursor.
			drawChart("Month", R.string.report_module_text_amount_monthy);
		}

		// Reload data to listview
		private void loadDataFromCursor() {
			// Column names and view ids pair by position; the "Month" column must stay in the
			// cursor because onItemClick reads it.
			String[] from = new String[] { "Month", "Withdrawal", "Deposit", "AmountTotal" };
			ListAdapter adapter = new myCustomSimpleCursorAdapter(getContext(), R.layout.report_module_general_cash_tab1_list_row, mCurData, from, new int[] {
					R.id.field_month, R.id.field_withdrawal, R.id.field_deposit, R.id.field_amount });
			mList.setAdapter(adapter);
		}
	}

	class Tab2 extends BaseModule {
		private GridView mGridView;

		public Tab2(Context context) {
			super(context, R.layout.report_module_general_cash_tab2);
			setBackgroundColor(getResources().getColor(R.color.CYAN));
			mGridView = (GridView) findViewById(R.id.grid_help);
			mGridView.setAdapter(mReportTooltipHelpAdapter);

			ImageView imageView = (ImageView) findViewById(R.id.imageView);
			// The bitmap is set once at construction; a later filter only invalidates this view.
			imageView.setImageBitmap(mDetailChart);
		}

		@Override
		protected void processMessage(Intent msg) {
			// Forwarded to Tab1, which owns the query. Tab1 is created first and made current in
			// the constructor.
			mTab1.processMessage(msg);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
		}
	}

	class Tab3 extends BaseModule {
		private GridView mGridView;

		public Tab3(Context context) {
			super(context, R.layout.report_module_general_cash_tab3);
			setBackgroundColor(getResources().getColor(R.color.TRANSPARENT));
			mGridView = (GridView) findViewById(R.id.grid_help);
			mGridView.setAdapter(mReportTooltipHelpAdapter);

			// The help grid is hidden on this tab.
			mGridView.setVisibility(View.GONE);
			ImageView imageView = (ImageView) findViewById(R.id.imageView);
			// Shows the amount chart bitmap as it stands when the tab is first built.
			imageView.setImageBitmap(mAmountChart);
		}

		@Override
		protected void processMessage(Intent msg) {
			mTab1.processMessage(msg);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
		}
	}

	public ReportModuleGeneralCash(Context context) {
		super(context);

		// Tabs are registered with factories, so each tab's view is created on first demand;
		// setCurrentTab(0) selects the sheet.
		TabHost.TabSpec tab1 = mTabs.newTabSpec("tab1");
		tab1.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String arg0) {
				mTab1 = new Tab1(getContext());
				return mTab1;

			}
		});
		tab1.setIndicator(getContext().getString(R.string.report_module_tab_text_sheet));
		mTabs.addTab(tab1);

		TabHost.TabSpec tab2 = mTabs.newTabSpec("tab2");
		tab2.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String arg0) {
				mTab2 = new Tab2(getContext());
				return mTab2;

			}
		});
		tab2.setIndicator(getContext().getString(R.string.report_module_tab_text_detail_chart));
		mTabs.addTab(tab2);

		TabHost.TabSpec tab3 = mTabs.newTabSpec("tab3");
		tab3.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String arg0) {
				mTab3 = new Tab3(getContext());
				return mTab3;

			}
		});
		tab3.setIndicator(getContext().getString(R.string.report_module_tab_text_amount_chart));
		mTabs.addTab(tab3);

		mTabs.setCurrentTab(0);
	}

	@Override
	public int getTitleId() {
		return R.string.report_module_general_cash_title;
	}

	class myCustomSimpleCursorAdapter extends SimpleCursorAdapter {

		public myCustomSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
			super(context, layout, c, from, to);
		}

		@Override
		public void setViewText(TextView v, String text) {
			super.setViewText(v, convText(v, text));
		}

		private String convText(TextView v, String text) {
			switch (v.getId()) {
			case R.id.field_amount:
			case R.id.field_deposit:
			case R.id.field_withdrawal:
				// Only the amount columns are parsed, so their cursor text must be numeric; the
				// month text passes through unchanged.
				double dblAmt = Double.valueOf(text);
				text = CommonUtil.getDecimalFormater().format(dblAmt);
				break;
			}
			return text;
		}
	}
}
