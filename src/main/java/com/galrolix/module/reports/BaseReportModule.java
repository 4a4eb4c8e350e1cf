/*
 * Base for report screens that draws a report cursor into two off-screen bitmaps: a pair of pie
 * charts for withdrawals and deposits, and a column chart of net amounts. drawChart reads mCurData
 * and the sums mSum, mSumWithdrawal and mSumDeposit but never sets them, so they must be filled
 * before it is called. For each cursor row it draws the slices and the column in one palette
 * colour. It also adds a TextView in that colour to mTooltipHelps, and ReportTooltipHelpAdapter
 * serves those views as a legend. The constructor prepares a default current-year date filter and
 * a TabHost, and the filter menu item opens ReportFilterDialog.
 */
package com.galrolix.module.reports;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.galrolix.bases.BaseModule;
import com.galrolix.financemanager.R;

import java.sql.Date;
import java.util.Calendar;
import java.util.Vector;

/**
 * @fn BaseReportModule
 *
 * @Class BaseReportModule
 * @package com.galrolix.module.reports
 * @file BaseReportModule.java
 *
 */
public class BaseReportModule extends BaseModule {

	/**
	 * @var mSum
	 */
	protected double mSum;
	
	/**
	 * @var mSumWithdrawal
	 */
	protected double mSumWithdrawal;

	/**
	 * @var mSumDeposit
	 */
	protected double mSumDeposit;
	
	/**
	 * @var mCurData
	 */
	protected Cursor mCurData;
	
	private final int MAGENTA = Color.rgb(255, 128, 255);
	
	/**
	 * ORGANGE is a palette entry and is also the colour of every chart caption.
	 */
	private final int ORGANGE = Color.rgb(255, 128, 0);	
	
	/**
	 * @var COLOR_TALBE
	 */
	protected final int COLOR_TALBE [] = {MAGENTA, Color.rgb(128, 255, 0)
			                          , Color.rgb(128, 128, 192), ORGANGE, Color.BLUE, 
			                          Color.rgb(255, 0, 128), Color.rgb(0, 128, 255), Color.rgb(128, 128, 0)};
	/**
	 * @var mDefaultSelect
	 */
	protected Intent mDefaultSelect;
	
	/**
	 * @var BACK_GROUND_TAB2
	 */
	protected final int BACK_GROUND_TAB2 = R.color.CYAN;
	
	/**
	 * @var BACK_GROUND_TAB3
	 */
	protected final int BACK_GROUND_TAB3 = R.color.TRANSPARENT;
	
	/**
	 * @var PADDING_TOP
	 */
	protected final int PADDING_TOP = 3;
	
	/**
	 * @var PADDING_LEFT
	 */
	protected final int PADDING_LEFT = 1;
	
	/**
	 * @var mTabs
	 */
	protected TabHost mTabs;
	
	/**
	 * @var WIDTH_CHART
	 */
	private final int WIDTH_CHART = 130;
	
	/**
	 * @var HEIGH_CHART
	 */
	private final int HEIGH_CHART = 130;
	
	/**
	 * @var LEFT_WITHDRAWAL_CHART
	 */
	private final int LEFT_WITHDRAWAL_CHART = 110;
	
	/**
	 * @var TOP_WITHDRAWAL_CHART
	 */
	private final int TOP_WITHDRAWAL_CHART = 10;
	
	/**
	 * @var LEFT_DEPOSIT_CHART
	 */
	private final int LEFT_DEPOSIT_CHART = 250;	
	
	/**
	 * @var TOP_DEPOSIT_CHART
	 */
	private final int TOP_DEPOSIT_CHART = 10;
	
	/**
	 * @var LEFT_AMOUNT_CHART
	 */
	private final int LEFT_AMOUNT_CHART = 110;
	
	/**
	 * @var TOP_AMOUNT_CHART
	 */
	private final int TOP_AMOUNT_CHART = 10;
	
	/**
	 * @var WIDTH_EMULATOR
	 */
	private final int WIDTH_EMULATOR = 478;

	/**
	 * @var HEIGHT_EMULATOR
	 */
	private final int HEIGHT_EMULATOR = 199;	
	
	/**
	 * @var PADDING_TEXT
	 */
	private final int PADDING_TEXT = 15;
	
	
	/**
	 * @var mAmountChartOval
	 */
	protected RectF mAmountChartOval = new RectF(LEFT_AMOUNT_CHART, TOP_AMOUNT_CHART, LEFT_AMOUNT_CHART + WIDTH_CHART, HEIGH_CHART + TOP_AMOUNT_CHART);  //BODY CHART LEFT, TOP,RIGHT,BOTTOM		
	
	/**
	 * @var mWithdrawalChartOval
	 */
	protected RectF mWithdrawalChartOval = new RectF(LEFT_WITHDRAWAL_CHART, TOP_WITHDRAWAL_CHART, LEFT_WITHDRAWAL_CHART + WIDTH_CHART, HEIGH_CHART + TOP_WITHDRAWAL_CHART);  //BODY CHART LEFT, TOP,RIGHT,BOTTOM	
	
	/**
	 * @var mDepositChartOval
	 */
	protected RectF mDepositChartOval = new RectF(LEFT_DEPOSIT_CHART, TOP_DEPOSIT_CHART, LEFT_DEPOSIT_CHART + WIDTH_CHART, HEIGH_CHART + TOP_DEPOSIT_CHART);  //BODY CHART LEFT, TOP,RIGHT,BOTTOM	
	
	
	/**
	 * @var mDetailChart
	 */
	protected Bitmap mDetailChart = Bitmap.createBitmap(WIDTH_EMULATOR, HEIGHT_EMULATOR, Bitmap.Config.ARGB_8888);
	
	/**
	 * @var mDetailCanvas
	 */
	protected Canvas mDetailCanvas = new Canvas(mDetailChart);	
	
	/**
	 * @var mAmountChart
	 */
	protected Bitmap mAmountChart = Bitmap.createBitmap(WIDTH_EMULATOR, HEIGHT_EMULATOR, Bitmap.Config.ARGB_8888);
	
	/**
	 * @var mAmountCanvas
	 */
	protected Canvas mAmountCanvas = new Canvas(mAmountChart);	
	
	/**
	 * @var mChartPaint
	 */
	protected Paint mChartPaint = new Paint(Paint.DITHER_FLAG);	
	
	
	/**
	 * @var mReportTooltipHelpAdapter
	 */
	protected ReportTooltipHelpAdapter mReportTooltipHelpAdapter;
	
	
	/**
	 * @var mTooltipHelps
	 */
    protected Vector<View> mTooltipHelps;
	
	/**
	 * @var mDlg
	 */
	private ReportFilterDialog mDlg;
	
	/**
	 * @constructor BaseReportModule
	 *
	 * @param context
	 */
	public BaseReportModule(Context context) {
		super(context, R.layout.tabcontrol_tabhost);
		// The paint starts as an anti-aliased fill, and drawChart changes its colour for each
		// element it draws.
		mChartPaint.setColor(Color.MAGENTA);
		mChartPaint.setAntiAlias(true);
		mChartPaint.setStyle(Paint.Style.FILL);
		// mTooltipHelps must exist before the adapter is used, because getCount reads it.
		mTooltipHelps = new Vector<View>();
		mReportTooltipHelpAdapter = new ReportTooltipHelpAdapter(context);
		initData();
		mTabs = (TabHost) findViewById(R.id.tabcontrol_tabhost);
		// A TabHost found with findViewById needs setup() before any tab is added to it.
		mTabs.setup();
	}

	@Override
	public void filter() {
		mDlg = new ReportFilterDialog(getContext());
		mDlg.show();
	}
	
    /**
     * This module will support the function Filter
     */	
	@Override
	public int [] getFunctionIDArray() {
    	// Only the filter menu item is offered by report modules.
    	int [] functionIDArray = {R.id.menu_bar_filter};
		return functionIDArray;
	}
	
	/**
	 * @fn initData
	 *
	 */
	void initData() {
		// The default selection covers the current calendar year. Date is 1 January and Date2 is
		// 31 December, both in the yyyy-mm-dd form of java.sql.Date.toString. The same Calendar is
		// reused for both, and the year is read again on each set.
		mDefaultSelect = new Intent();
		Calendar cal = Calendar.getInstance();
		cal.set(cal.get(Calendar.YEAR), Calendar.DECEMBER, 31, 0, 0, 0);
		Date to = new Date(cal.getTime().getTime());
		cal.set(cal.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
		Date from = new Date(cal.getTime().getTime());
		mDefaultSelect.putExtra("Date", from.toString());
		mDefaultSelect.putExtra("Date2", to.toString());		
	}
	
	/**
	 * @fn drawChart
	 *
	 * @param field_key_name
	 * @param amountTextId
	 */
	void drawChart (String field_key_name, int amountTextId) {
		// offsetTalbe indexes COLOR_TALBE so that the slices, column and legend entry of one row
		// share a colour. Each pie keeps its own running angle, which starts where the previous
		// slice ended.
		float offsetWithdrawalAngle = 0.0f; 
		int offsetTalbe = 0; 
		float offsetDepositAngle = 0.0f;
		mTooltipHelps.clear();
		// Both extremes start at 0, so the scaled range always includes the zero line even when
		// every amount has the same sign.
		double maxAmount = 0.0;  //positive value
		double minAmount = 0.0; //negative value
		float valWithdrawalSweep;
		float valDepositSweep;
		// Both bitmaps are wiped to CYAN and the legend list is cleared, so each call redraws from
		// scratch.
		mAmountChart.eraseColor(getResources().getColor(R.color.CYAN));
		mDetailChart.eraseColor(getResources().getColor(R.color.CYAN));  //erase color
		boolean ok = false;
		//find min and max amount
		for (ok = mCurData.moveToFirst(); ok; ok = mCurData.moveToNext()) {
			double amount =  mCurData.getDouble(mCurData.getColumnIndex("AmountTotal"));
			if (amount < minAmount) {
				minAmount = amount;
			} else if ( amount > maxAmount) {
				maxAmount = amount;
			}
		}
		//prepare width column
		float  right; 
		//50 is position of X axis zero
		float left = 50.0f;
		//set width for column
		final float CHART_COLUMN_WIDTH = 20.0f;
		// The first column spans x 70 to 90, because the loop shifts right by one column width
		// before drawing each column.
		right = left + CHART_COLUMN_WIDTH;
		final double zeroAxisX = 50.0;  //50 is position of Y axis zero
		double columnHeigh = 114.0; //the number 114 is maximum height
		// rate is pixels per unit of amount and fits the whole range into 114 pixels. Example: max
		// 300 and min -100 give a rate of 114/400 = 0.285, and top, the y of the zero line, is
		// 0.285 * 300 = 85.5.
		double rate = columnHeigh  / (Math.abs(minAmount) + maxAmount);
		float top = (float) (rate * maxAmount); 
	    float bot;
		for (ok = mCurData.moveToFirst(); ok; ok = mCurData.moveToNext()){
			String key = mCurData.getString(mCurData.getColumnIndex(field_key_name));
    		// Rows with a null key are labelled with the "others" string.
    		key = key == null ? getContext().getString(R.string.others) : key;
			double withdrawl = mCurData.getDouble(mCurData.getColumnIndex("Withdrawal"));
			double deposit = mCurData.getDouble(mCurData.getColumnIndex("Deposit"));
			double amount = mCurData.getDouble(mCurData.getColumnIndex("AmountTotal"));		
			if (mSumWithdrawal != 0) 
	    	{	
				// A slice angle is the row's share of the total, so 25 out of 100 gives 90
				// degrees. A zero-sized slice is skipped and does not advance the angle.
				valWithdrawalSweep = (float) (360.0 * withdrawl / mSumWithdrawal);
				if (valWithdrawalSweep != 0) {
					mChartPaint.setColor(COLOR_TALBE[offsetTalbe]);
					mDetailCanvas.drawArc(mWithdrawalChartOval, offsetWithdrawalAngle, valWithdrawalSweep , true, mChartPaint);
					offsetWithdrawalAngle += valWithdrawalSweep;
				}
			}
			// The deposit pie is built the same way, in its own oval with its own running angle.
			if (mSumDeposit != 0) {
				valDepositSweep = (float) (360.0 * deposit  / mSumDeposit); //360 degrees
				if (valDepositSweep != 0 ) {
					mChartPaint.setColor(COLOR_TALBE[offsetTalbe]);
					mDetailCanvas.drawArc(mDepositChartOval, offsetDepositAngle, valDepositSweep, true, mChartPaint);
					offsetDepositAngle += valDepositSweep;
				}
			}
			if (mSum != 0) {
				mChartPaint.setColor(COLOR_TALBE[offsetTalbe]);
				float columnLeft = right;
				right  = columnLeft + CHART_COLUMN_WIDTH; 
			    // bot is the far end of the column. With the numbers above, an amount of 300 gives
			    // bot 0, a column reaching up from the zero line, and -100 gives bot 114, a column
			    // reaching down.
			    bot = (float) (top - amount * rate);
				mAmountCanvas.drawLine(columnLeft, top, right, top, mChartPaint); //DRAW TOP
				mAmountCanvas.drawRect(columnLeft, top, right, bot, mChartPaint);   //DRAW COLUMN
				Path path = new Path();
				// The label runs along a rectangle path the width of the column, from y 15 to 200,
				// and starts 10 pixels in, half a column.
				path.addRect(columnLeft, PADDING_TEXT , right, 200, Path.Direction.CCW);
				// The label turns grey when the column's far end lies above y 50.
				if (bot < zeroAxisX) {
					mChartPaint.setColor(Color.rgb(192, 192, 192));
				}
				mAmountCanvas.drawTextOnPath(key, path, CHART_COLUMN_WIDTH / 2, 0, mChartPaint); //DRAW TEXT
			}		
			
			// A legend entry is added for every row, even when no slice or column was drawn for
			// it.
			TextView help = new TextView(getContext());
			help.setText(key);
    		help.setTextColor(getResources().getColor(R.color.COLOR_FONT_LIST_FOOTER));
    		help.setBackgroundColor(COLOR_TALBE[offsetTalbe]);
    		mTooltipHelps.add(help);  //ADD TOOLTIP HELP
		    // Moves to the next palette colour and wraps from the eighth entry back to the first.
		    offsetTalbe = offsetTalbe < COLOR_TALBE.length - 1 ? ++ offsetTalbe : 0;
		
			//DRAW CAPTION FOR DETAIL CHART
			mChartPaint.setColor(ORGANGE);
			// Each caption sits 15 pixels below its pie and 97 pixels left of the pie's right
			// edge. For the withdrawal oval that is x 143, y 155.
			mDetailCanvas.drawText(getResources().getString(R.string.report_module_text_withdrawal), mWithdrawalChartOval.right  -97, mWithdrawalChartOval.bottom + 15, mChartPaint); 
			mDetailCanvas.drawText(getResources().getString(R.string.report_module_text_deposit), mDepositChartOval.right - 97, mDepositChartOval.bottom + 15, mChartPaint); 
			
	    	//DRAW CAPTION FOR AMOUNT CHART
			Path path = new Path();		
			// The caption path ends at the right edge of the last column drawn, so its extent
			// grows as columns are added.
			path.addRect(5, 5 , right, 199, Path.Direction.CCW);
			mAmountCanvas.drawTextOnPath(getResources().getString(amountTextId), path, 5, 0, mChartPaint); //DRAW TEXT
			//DRAW Y AXIS SIGNS FOR AMOUNT CHART
			mAmountCanvas.drawText("\uff0b", left - 10, top - 10, mChartPaint); 
			// The two sign glyphs sit 10 pixels left of x 50, one 10 pixels above the zero line at
			// top and one 10 pixels below it.
			mAmountCanvas.drawText("\uff0d", left - 10, top + 10, mChartPaint); 
	    }
	}
	
	/**
	 * Legend adapter over mTooltipHelps. It holds no data of its own and does not use the Context
	 * it is given.
	 */
	protected class ReportTooltipHelpAdapter extends BaseAdapter {

		/**
		 * @constructor ReportTooltipHelpAdapter
		 *
		 * @param c
		 */
		public ReportTooltipHelpAdapter(Context c) {		
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
		    return mTooltipHelps.size();
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			// The position itself serves as both item and id.
			return position;
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */ 
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Returns the prebuilt TextView for the position and never uses convertView, so views
			// are not recycled.
			return mTooltipHelps.get(position);
		}   		
	}
}
