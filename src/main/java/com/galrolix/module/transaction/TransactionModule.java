/*
 * Shows a list of transactions filtered by a date range and optional type, person, category and
 * comment conditions, with a running total and an empty-state message, and exports the listed rows
 * to a shared PDF through an external plugin. Each filter Intent, whether the default one built
 * from settings or one sent as a message, goes through processFilter, which builds a SQL WHERE
 * clause, replaces the shared cursor, rebinds the list and recomputes the total. PDF export sets
 * the command field and starts loading; onBeginLoading fills the report from that same cursor and
 * asks the plugin for a file, and onEndLoading emails it. Confirm-dialog answers come back through
 * onOkClicked by request code, and the status field carries the plugin-download case over to
 * onResume.
 */
package com.galrolix.module.transaction;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.galrolix.bases.BaseActivity;
import com.galrolix.bases.BaseDialog;
import com.galrolix.bases.BaseModifyDialog;
import com.galrolix.bases.BaseModule;
import com.galrolix.bases.ConfirmDialog;
import com.galrolix.database.TransactionDataProvider;
import com.galrolix.financemanager.R;
import com.galrolix.financemanager.billing.InAppBillingHelper;
import com.galrolix.module.settings.SettingsHelper;
import com.galrolix.module.settings.SettingsMobule;
import com.galrolix.pdfplugin.database.schema.entry.Account;
import com.galrolix.pdfplugin.database.schema.entry.Transaction;
import com.galrolix.pdfplugin.database.schema.entry.TransactionReport;
import com.galrolix.pdftool.InvokePDFPlugin;
import com.galrolix.utility.AlertUtil;
import com.galrolix.utility.CommonUtil;
import com.galrolix.utility.DateUtil;
import com.galrolix.utility.EmailUtil;
import com.galrolix.utility.PluginUtil;

import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

public class TransactionModule extends BaseModule implements AlertUtil.ConfirmAlertListener {
	/**
	 * Request codes passed to AlertUtil.showConfirmAlert and matched in onOkClicked to tell which
	 * confirmation was answered.
	 */
	private static final int DONWLOAD_PDF_PLUGIN_CODE = 1;
	private static final int TRY_AGAIN_PDF_PLUGIN_CODE = 2;
	private static final int EXPORT_ONLY_LIMITED_ROW_NUMBERS = 3;
	/**
	 * Id of the list row last clicked, long-clicked, focused or moved to with the D-pad; -1 means
	 * no row, and modify and delete do nothing then.
	 */
	private long mCurrentID = -1;
	private int mCurrentPos;
	/**
	 * The filter Intent that loadData and refresh reapply; it starts as the settings-based default
	 * and is replaced by each incoming "Filter" message.
	 */
	Intent mDefaultSelect ;
	/**** database handler ***/
	private TransactionDataProvider mDbHelper ;
	private BaseDialog mDlg;
	Date today;
	/**
	 * defaultSearch keeps the first WHERE clause built, and customizedSearch the latest; when they
	 * match, an empty list shows the default-period message rather than the "no data for
	 * condition" one.
	 */
	String defaultSearch = null;
	String customizedSearch = null;
	/**
	 * The cursor bound to the list, also read for the PDF rows and the export row count;
	 * processFilter closes the old one before replacing it.
	 */
	private Cursor dataSourceCursor;
	/**
	 * Set to 1 when the user agrees to download the plugin, so the next onResume offers to retry
	 * the export; onOkClicked also sets 2 and 3, but onResume acts only on 1.
	 */
	private int status = 0;
	TransactionReport report = null;
	InvokePDFPlugin pdfPlugin = null;
	Comands command = Comands.UNKNOW_COMMAND;
	private String pdffile;
	/**
	 * Formatted total from the last filter, shown in mcTotal and copied into the PDF report.
	 */
	private String sum = "";
	
	/**
	 * Field initializers run right after the BaseModule constructor returns and before the
	 * constructor body, so these lookups depend on the layout passed to super already being in
	 * place.
	 */
	TextView noDataView = (TextView) findViewById(R.id.textViewNoData);
	private TextView mcTotal = (TextView) findViewById(R.id.text_total);
	private ListView	mList = (ListView) findViewById(R.id.transaction_module_list);
	
	public TransactionModule(Context context) {
		super(context, R.layout.transaction_module);
		mList.setOnFocusChangeListener(new OnListFocusChangeListener()); 
		mList.setOnKeyListener(new OnListItemKeyListener());
		mList.setOnItemLongClickListener(new OnListtemLongClickListener());
		mList.setOnItemClickListener(new OnListItemClickListener());
		mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		mDbHelper = (TransactionDataProvider) getDataProvider();
		
		//N.B hides the activity's status bar at the top of the screen.
		hideStatusBar();
	}
	/**
	 * Registers the list for a context menu, builds the default date filter and loads the first
	 * page of data, in that order, because loadData reads mDefaultSelect.
	 */
	@Override
	public void addedToParentView() {
		registerContextMenu();
		initDefaultData();
		loadData();
	}
	
	//B: event for registering context menu with view.
	private void registerContextMenu(){
		Intent msg = new Intent();
		int [] viewIds = {R.id.transaction_module_list};
		msg.putExtra("RegisterContextMenu", viewIds);
		// The view ids travel in the message so the receiver can register the context menu for
		// this list.
		sendMessage(msg);
	}
	
	//B: default data
	private void initDefaultData(){
		mDefaultSelect = new Intent();
		today = new Date( System.currentTimeMillis() );
		Date to = today;
		// Starts from the first day of the current month, which the THE_CURRENT_MONTH and default
		// cases keep; the year and month come from the deprecated Date getters, so the year stays
		// offset from 1900 and is passed back unchanged.
		Date from = new Date(today.getYear(),today.getMonth(),1);
	        switch(SettingsHelper.getDefaultTransactionDisplay(getContext())) {
	            case TODAY :
	                from = to;
	                break;
	            case THE_CURRENT_WEEK:
	                Calendar cal = Calendar.getInstance();
	                // Clearing the time fields and moving to the first day of the week gives the
	                // start of the current week in the device locale.
	                cal.clear(Calendar.HOUR_OF_DAY);
	                cal.clear(Calendar.MINUTE);
	                cal.clear(Calendar.SECOND);
	                cal.clear(Calendar.MILLISECOND);
	                cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
	                from = new Date(cal.getTimeInMillis());
	                break;
	            case THE_CURRENT_YEAR:
	                from = new Date(today.getYear(),0,1);
	                break;
	            case THE_CURRENT_MONTH:
	            default:
	                break;
	        }
		
		// java.sql.Date.toString gives zero-padded year-month-day text, which processFilter
		// compares against the Date column as quoted strings.
		mDefaultSelect.putExtra("Date", from.toString());
		mDefaultSelect.putExtra("Date2", to.toString());	
	}
	
	// handle message
	@Override
	protected void processMessage(Intent msg) {
		super.processMessage(msg);
		// Only messages that carry a "Filter" extra change the list; the Intent becomes the new
		// default so a later refresh keeps the same conditions.
		if (msg.hasExtra("Filter")){
			mDefaultSelect = msg;
			processFilter(msg);
		} 
	}
	
	/********************************************
	 * Menu
	 ********************************************/
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, R.string.export_to_pdf_and_share,1, R.string.export_to_pdf_and_share);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.string.export_to_pdf_and_share: {
			exportToPDFAndShare();
			break;
		}
		default:
			super.onContextItemSelected(item);
			break;
		}
		// Returns true for every item, including those passed to the superclass.
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// try again after donwloading pdf plugin.
		if(status == 1){
			status = 0;
			AlertUtil.showConfirmAlert(getContext().getString(R.string.make_sure_you_installed_galrolix_pdf_plugin),
				    getContext().getString(R.string.try_to_export_pdf_again), this, TRY_AGAIN_PDF_PLUGIN_CODE);
		}
	}
	private void exportToPDFAndShare(){
		if(PluginUtil.hasPlugin(getContext(), "com.galrolix.pdfplugin.intent.action.PICK_PLUGIN")){
			if(dataSourceCursor != null){
				// Buyers of the full-export product always export; others export right away only
				// when the list fits within the free row limit, and otherwise are asked to confirm
				// a cut-down export.
				if(InAppBillingHelper.getInstance().haveBoughtProductID(InAppBillingHelper.product_id_export_full_data_to_pdf)){
					command = Comands.SHARE_PDF_CMD;
					loadData(R.string.creating_pdf);
				}else{
					if(dataSourceCursor.getCount() <= SettingsMobule.MAX_PDF_ROWS_EXPORTED_IF_HAVE_NOT_PURCHASED_PRODUCT){
						command = Comands.SHARE_PDF_CMD;
						loadData(R.string.creating_pdf);
					}else{
						AlertUtil.showConfirmAlert(getContext().getString(R.string.warning_message_to_buy_export_full_data_product),
						    getContext().getString(R.string.yes), this, EXPORT_ONLY_LIMITED_ROW_NUMBERS);
					}
				}
			}
		}else{
			AlertUtil.showConfirmAlert(null, getContext().getString(R.string.this_app_requires_galrolix_pdf_plugin_apk),
							getContext().getString(R.string.no_thanks), getContext().getString(R.string.yes), this,DONWLOAD_PDF_PLUGIN_CODE);
		}
	}
	
	/********************************************
	 * Async Loading
	 ********************************************/
	@Override
	protected Integer onBeginLoading() {
		int error = 0;
		try {
			switch (command) {
			case SHARE_PDF_CMD: {
				generateDataForReport();
				// The plugin wrapper is created once and reused, so it is built with the first
				// report object, which generateDataForReport keeps and refills.
				if (pdfPlugin == null){
					pdfPlugin = new InvokePDFPlugin(getContext(), report);
				}
				// Reset so a failed connection leaves null, which sharePDFOfReceipt reports as a
				// failed PDF.
				pdffile = null;
				try {
					if(pdfPlugin.connectPDFService()){
						pdffile = getOutputMediaFile(MEDIA_TYPE_PDF).getAbsolutePath();
						pdffile = pdfPlugin.createTransactionPDFFile(pdffile);
					}
				} finally {
					pdfPlugin.disconnectPDFService();
				}
				break;
			}
			default:
				break;
			}
		} catch (Exception ex) {
			error = 1;
			ex.printStackTrace();
		}

		return error;
	}
	
	private void generateDataForReport(){
		// The report is built once with fixed account details and then reused; later calls only
		// clear its rows before refilling them.
		if(report == null){
			report = new TransactionReport();
			report.account = new Account();
			report.list = new ArrayList<Transaction>();
			report.account.Name 	= "Sample Expense Manager Application";
			report.account.Address 	= "1 Example Street, Sample City";
			report.account.Email 	= "support@expense-app.example";
			report.account.Phone 	= "0000000000";	
		}else{
			report.list.clear();
		}
		report.time 		= DateUtil.getCurrentTime();
		report.totalTitle 	= getContext().getString(R.string.string_total);
		report.totalValue 	= sum;
		
		
		// Copies rows from the list's cursor in display order; an empty cursor makes moveToFirst
		// false and the report has no rows.
		if (dataSourceCursor != null) {
			// iterate to the first row
            boolean ok = dataSourceCursor.moveToFirst();
            int i = 0;
            //PACK THE DATA INTO OUR REQUEST FORMAT.
            int maxRowNumber = dataSourceCursor.getCount();
            if(InAppBillingHelper.getInstance().haveBoughtProductID(InAppBillingHelper.product_id_export_full_data_to_pdf)){
                report.addMoreRow = false;
            }else{
                // Without the purchase, rows are capped: if the limit is N and the cursor holds
                // N+5 rows, addMoreRow is set and the loop below stops after N rows.
                if(maxRowNumber > SettingsMobule.MAX_PDF_ROWS_EXPORTED_IF_HAVE_NOT_PURCHASED_PRODUCT){
                    report.addMoreRow = true;
                    maxRowNumber = SettingsMobule.MAX_PDF_ROWS_EXPORTED_IF_HAVE_NOT_PURCHASED_PRODUCT;
                }else{
                    report.addMoreRow = false;
                }
            }
           
            while (ok){
                Transaction transaction = new Transaction();
                transaction.ID = dataSourceCursor.getString(dataSourceCursor.getColumnIndex("_id"));
                transaction.date = dataSourceCursor.getString(dataSourceCursor.getColumnIndex("Date"));
                transaction.transactor = dataSourceCursor.getString(dataSourceCursor.getColumnIndex("TransactorName"));
                transaction.category = dataSourceCursor.getString(dataSourceCursor.getColumnIndex("CategoryFullName"));
                double dblAmt = dataSourceCursor.getDouble(dataSourceCursor.getColumnIndex("RealAmountVal"));
                // Amounts use the same decimal formatter as the list and the total, so the PDF
                // matches the screen.
                String strAmt = CommonUtil.getDecimalFormater().format(dblAmt);
                transaction.amount = strAmt;
                transaction.comment = dataSourceCursor.getString(dataSourceCursor.getColumnIndex("Comment"));
                report.list.add(transaction);
                ok = dataSourceCursor.moveToNext();
				//don't need to load all rows to the table.
                if(++i >= maxRowNumber){
                    break;
                }
            }
		}
	}

	@Override
	protected void onEndLoading(Integer result) {
		// A nonzero result skips sharing and says the PDF could not be made.
		if (result == 0) {
			switch (command) {
			case SHARE_PDF_CMD: {
				sharePDFOfReceipt();
				break;
			}
			default:
				break;
			}
		} else {
			AlertUtil.showAlert(null, getContext().getString(R.string.can_not_create_pdf_file));
		}
	}
	
	private void sharePDFOfReceipt(){
		// pdffile stays null when the plugin service could not be connected, so this branch also
		// covers that failure.
		if (pdffile != null) {
			EmailUtil.sendEmail(getContext(), pdffile, 
								getContext().getString(R.string.share_transaction_in_pdf), 
								getContext().getString(R.string.please_open_the_attached_file_for_more_detail));
		} else {
			AlertUtil.showAlert(null,getContext().getString(R.string.can_not_create_pdf_file));
		}
	}
	
	private void processFilter(Intent msg){
		// Stays null when the Intent carries none of the filter extras, and that null is passed on
		// as the WHERE clause for fetch and getSum.
		String where = null;
		Vector<String> v = new Vector<String>();
		
		// retrieve values
		String mFrom = msg.getStringExtra("Date");
		String mTo = msg.getStringExtra("Date2");
		String mType1 = msg.getStringExtra("TranTypeID");
		String mType2 = msg.getStringExtra("TranTypeID2");
		String mTransactor = msg.getStringExtra("PersonID");
		String mCategory = msg.getStringExtra("CatID");
		String mComment = msg.getStringExtra("Comment");
		
		// build the select string
		if(mFrom!=null)
			v.add("Date >= "+DatabaseUtils.sqlEscapeString(mFrom));
		if(mTo!=null)
			v.add("Date <= "+DatabaseUtils.sqlEscapeString(mTo));
		if(mType1!=null)
			v.add("TranTypeID = "+toSqlNumber(mType1));
		if(mType2!=null)
			v.add("TranTypeID = "+toSqlNumber(mType2));	
		if(mTransactor!=null)
			v.add("TransactorName LIKE '%"+mTransactor.replaceAll("'", "''")+"%'");
		if(mCategory!=null)
			v.add("CategoryFullName LIKE '%"+mCategory.replaceAll("'", "''")+"%'");
		if(mComment!=null)
			v.add("Comment LIKE '%"+mComment.replaceAll("'", "''")+"%'");
		
		// Each condition is wrapped in parentheses and joined with AND, for example TranTypeID "2"
		// and Comment "tea" give (TranTypeID = 2) AND (Comment LIKE '%tea%').
		for (String con: v)
			if (where != null)
				where = where + " AND (" + con + ")";	
			else
				where =  "(" + con + ")";
		


		// The first clause ever built, from the default Intent, is kept as the baseline that later
		// filters are compared against.
		if(defaultSearch == null) {
			defaultSearch = where;
			customizedSearch = defaultSearch;
		}else{		
			customizedSearch = where;
		}
		// retrieve cursor with the where condition
		
		// The list's previous cursor is read no more.
		if (dataSourceCursor != null)
			dataSourceCursor.close();
		// Both the list rows and the total below use the same WHERE clause, so the total matches
		// the rows shown.
		dataSourceCursor = mDbHelper.fetch(where);
		
		//run animation after load data
		loadDataFromCursor(dataSourceCursor);
		// The cascade animation runs after the new adapter is set, so it applies to the newly
		// loaded rows.
		CommonUtil.setCascadeAnimation(mList);
		
		sum = CommonUtil.getDecimalFormater().format(mDbHelper.getSum(where));
		mcTotal.setText(sum);
		
		
		//B code for information when we have no data for the selected criteria
		 if ( dataSourceCursor == null || dataSourceCursor.getCount() <= 0){
	        	// An unchanged filter means the default period is empty, so the message names that
	        	// period; any other filter gets the generic no-data message.
	        	if (defaultSearch.equals(customizedSearch) == true) {
	        		noDataView.setText(getEmptyMessage());
	        		
	        	} else {
	        		noDataView.setText(R.string.no_data_for_selected_condition);        		
	        	}
	        	noDataView.setVisibility(View.VISIBLE);
	    	} else {
	    		noDataView.setVisibility(View.GONE);
	    	}
		
	}
	
	
	/**
	 * Whole numbers go into the SQL as plain digits, for example " 7 " becomes 7; anything else,
	 * such as "abc", becomes the quoted literal 'abc'.
	 */
	private static String toSqlNumber(String value){
		try {
			return String.valueOf(Long.parseLong(value.trim()));
		} catch (NumberFormatException e) {
			return DatabaseUtils.sqlEscapeString(value);
		}
	}
	
	private String getEmptyMessage(){
        Calendar cal = Calendar.getInstance();
        String ret = "";
        switch(SettingsHelper.getDefaultTransactionDisplay(getContext())) {
            case TODAY:
            	// Calendar.MONTH counts from zero, so one is added to print the calendar month
            	// number.
            	ret = String.format("%s: %d/%d/%d", getContext().getString(R.string.no_data_for_current_day), cal.get(Calendar.DAY_OF_MONTH), (cal.get(Calendar.MONTH) + 1), cal.get(Calendar.YEAR));
                break;
            case THE_CURRENT_WEEK:
            	ret = getContext().getString(R.string.no_data_for_current_week);
                break;
            case THE_CURRENT_YEAR:
            	ret = getContext().getString(R.string.no_data_for_current_year) + " : "+Calendar.getInstance().get(Calendar.YEAR);
                break;
            case THE_CURRENT_MONTH:
            	ret =  getContext().getString(R.string.no_data_for_current_month) +" : "+(Calendar.getInstance().get(Calendar.MONTH)+1) + "/"+Calendar.getInstance().get(Calendar.YEAR);       
            	
                break;
            default:
            	;
        }
        return ret;
    }
	
	@Override
	public void modify() {
		// Opens the edit dialog only when a row has been selected; the dialog gets the row id to
		// load.
		if (mCurrentID > -1){
			mDlg = new TransactionModifyDialog(getContext());
			((BaseModifyDialog)mDlg).setKeyID(mCurrentID);
			mDlg.show();
		}
	}
	
	@Override
	public void create(){
		mDlg = new TransactionCreateDialog(getContext());
		mDlg.show();
	}
	
	@Override
	public void delete(){
		// Builds a confirmation text from the row at the selected position, showing the date,
		// transactor, category, amount and comment, before asking the user to confirm the
		// deletion.
		if(mCurrentID > -1 && mCurrentPos > -1) {
			// Get the transactor name and amount on the list
	    	Cursor row = (Cursor)mList.getItemAtPosition(mCurrentPos);
	    	String content = "\t\t\t\t" + getResources().getString(R.string.string_transaction);
	    	content += "\n";
	    	
	    	content += getResources().getString(R.string.transaction_module_grid_header_date);
	    	content += ": " + row.getString(row.getColumnIndex("Date"));		
	    	
	    	content += "  ";
	    	content += getResources().getString(R.string.transaction_module_grid_header_transactor);
	    	content += ": " + row.getString(row.getColumnIndex("TransactorName"));
	    	content += "\n";
	    	
	    	content += getResources().getString(R.string.transaction_module_grid_header_category);
	    	content += ": " + row.getString(row.getColumnIndex("CategoryName"));
	    	content += "\n";
	    	
	    	content += getResources().getString(R.string.transaction_module_grid_header_amount);
	    	// This message formats the raw Amount column with the locale NumberFormat, not
	    	// RealAmountVal with the list's decimal formatter.
	    	double amount = row.getDouble(row.getColumnIndex("Amount"));
	    	String strAmount = NumberFormat.getInstance().format(amount);
	    	content += ": " + strAmount;	    		    	
	    	 
	    	content += "\n";
	    	content += getResources().getString(R.string.transaction_module_grid_header_comment);
	    	content += ": " + row.getString(row.getColumnIndex("Comment"));	    	
	    	
			ConfirmDialog.confirmYesToDelete(content, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// After a successful delete, the selection is cleared and the list reloads
					// with the current filter Intent.
					if(mDbHelper.delete(mCurrentID)) {
						mCurrentID = -1;
						refresh();
					}
				}
			}, getContext());
		}
	
	}
	
	@Override
	public void refresh(){
		// Reapplies mDefaultSelect, which may hold the last received filter rather than the
		// settings default.
		loadData();
	}
	
	@Override
	public void filter(){
		mDlg = new TransactionFilterDialog(getContext());
		mDlg.show();
	}
	

	private void loadDataFromCursor(Cursor cursor){
		// set Cursor Adapter.
		String[] from = new String[]{"Date",
				"TransactorName",
				"CategoryFullName",
				"RealAmountVal",
				"Comment"};
		ListAdapter adapter = new myCustomSimpleCursorAdapter(getContext(),
				R.layout.transaction_module_list_row, cursor, from, 
				new int[] {R.id.transaction_module_list_field_date, 
				R.id.transaction_module_list_field_transactor, 
				R.id.transaction_module_list_field_category, 
				R.id.transaction_module_list_field_amount, 
				R.id.transaction_module_list_field_comment});
		mList.setAdapter(adapter);
	}
	
	private void loadData(){
		processFilter(mDefaultSelect);
	}
	
	@Override
	public int getTitleId() {
		return R.string.transaction_module_title;
	}
	
	private class OnListItemKeyListener implements View.OnKeyListener{

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			
			// Records the selected row on vertical D-pad moves; returning false lets the ListView
			// handle the key as usual.
			if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN
					|| keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				mCurrentID = mList.getSelectedItemId();
				mCurrentPos = mList.getSelectedItemPosition(); 
			}
			return false;
		}
		 
	}

	private class OnListFocusChangeListener implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus) {
				mCurrentID = mList.getSelectedItemId();
				mCurrentPos = mList.getSelectedItemPosition();
			}
		}
		
	}
	
	public class OnListItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> listView, View view,
				int row, long id) {
			// A plain click stores the row and opens the context menu for the list, so the export
			// option appears on tap as well as on long press.
			mCurrentID = id;
			mCurrentPos = row;
			((BaseActivity)getContext()).openContextMenu(listView);
		}
		
	}
	
	public class OnListtemLongClickListener implements AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int row, long id) {
			mCurrentID = id;
			mCurrentPos = row;
			// Returning false leaves the long press unconsumed, so the registered context menu
			// still opens after the row is stored.
			return false;
		}
		
	}
	
	class myCustomSimpleCursorAdapter extends SimpleCursorAdapter{
		public myCustomSimpleCursorAdapter(Context context, int layout,
				Cursor c, String[] from, int[] to) {
			super(context, layout, c, from, to);
		}
		
		@Override
		public void setViewText(TextView v, String text) {
			// Every bound text passes through convText, which replaces only the amount field.
			super.setViewText(v, convText(v,text));
		}
		
		private String convText(TextView v, String text){
			switch(v.getId()){
				case R.id.transaction_module_list_field_amount:
					// While binding, the adapter's cursor sits on the row being shown, so this
					// reads that row's RealAmountVal and formats it with the shared decimal
					// formatter.
					double dblAmt = getCursor().getDouble(getCursor().getColumnIndex("RealAmountVal"));
					text = CommonUtil.getDecimalFormater().format(dblAmt);
					break;
			}
			return text;
		}
	}
	
	/**
	 * Tells onBeginLoading and onEndLoading which work to do; SHARE_PDF_CMD builds and shares the
	 * PDF, and other values do nothing.
	 */
	enum Comands{
		Search_CMD,
		SHARE_PDF_CMD,
		UNKNOW_COMMAND
	}

	@Override
	public void onOkClicked(int requiestedCode) {
		String TAG = "onOkClicked";
		// Agreeing to download sets status 1 before leaving for the plugin, so onResume can ask to
		// retry once the user returns.
		if(requiestedCode == DONWLOAD_PDF_PLUGIN_CODE){
			Log.d(TAG, "Downloading....????");
			status = 1;
			loadPDFPlugIn();
		}else if(requiestedCode == TRY_AGAIN_PDF_PLUGIN_CODE){
			status = 2;
			// On a retry, the export starts only if the plugin is now found; otherwise the same
			// prompt is shown again with the same code.
			if(PluginUtil.hasPlugin(getContext(), "com.galrolix.pdfplugin.intent.action.PICK_PLUGIN")){
				command = Comands.SHARE_PDF_CMD;
				loadData(R.string.creating_pdf);
			}else{
				AlertUtil.showConfirmAlert(getContext().getString(R.string.make_sure_you_installed_galrolix_pdf_plugin),
						getContext().getString(R.string.try_to_export_pdf_again), this, TRY_AGAIN_PDF_PLUGIN_CODE);
			}
		}else if(requiestedCode == EXPORT_ONLY_LIMITED_ROW_NUMBERS){
			status = 3;
			//auto share with limited rows.
			command = Comands.SHARE_PDF_CMD;
			loadData(R.string.creating_pdf);
		}
	}
}
