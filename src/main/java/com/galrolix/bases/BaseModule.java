/*
 * Base view for a screen module: it inflates a layout by resource ID, fills itself with it and
 * gets a data provider for the same ID, then offers empty hooks (create, modify, delete, refresh,
 * filter, save) that subclasses override. Modules talk to their host through Intents carrying
 * MessageManager keys, sent through the static MSGManager, and an incoming RefreshData message
 * triggers refresh. loadData runs onBeginLoading on a background thread between a progress dialog
 * shown and closed on the UI thread, then hands the result to onEndLoading. It also builds
 * timestamped file paths for images, videos and PDF reports on external storage.
 */
package com.galrolix.bases;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galrolix.database.BaseDataProvider;
import com.galrolix.factory.DataProviderFactory;
import com.galrolix.financemanager.GalrolixConfiguration;
import com.galrolix.financemanager.R;
import com.galrolix.utility.AlertUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseModule extends LinearLayout {
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	public static final int MEDIA_TYPE_PDF = 3;
	/**
	 * Static, so one sender is shared by every module; while it is null, sendMessage drops each
	 * message without any notice.
	 */
	public static MessageManager MSGManager = null;
	private static final String FOLDER_TO_SAVE_PDF_FILES_OF_GALROLIX_EXPENSE_MANAGER = "GalrolixExpenseManager";
	protected final long NO_THING_TO_DELETE = -1;
	protected final int FIRST_DAY = 1;
	protected final int FIRST_MONTH = 1;
	private View mRootView = null;
	private BaseDataProvider mBaseProvider = null;
	/**
	 * Set by showProgressBar and cleared by closeProgressBar; only one dialog is tracked, so a
	 * second showProgressBar replaces the reference.
	 */
	private ProgressDialog dialog;
	/**
	 * String resource for the loading dialog; loadData stores it just before the task's
	 * onPreExecute reads it.
	 */
	private int progressTitleID;
	protected final int ERROR = 1;
	protected final int NO_ERROR = 0;
		
	/**
	 * Get a File for saving captured Image or Video, or a PDF report.
	 * Used for capturing event
	 *  
	 * @param type
	 * MEDIA_TYPE_IMAGE
	 * MEDIA_TYPE_PDF
	 * MEDIA_TYPE_VIDEO  
	 * @return
	 */
	public static File getOutputMediaFile(int type){
		File mediaFile = null;
		
		//To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), 
				FOLDER_TO_SAVE_PDF_FILES_OF_GALROLIX_EXPENSE_MANAGER);
		
		
		//This location works best if you want the created images to be shared between applications and persist after your app has been uninstalled
		
		//Create the storage directory if it does not exist
		if(!mediaStorageDir.exists()){
			// mkdirs also creates missing parent folders; if it fails the method returns null, so
			// callers must handle a null file.
			if (!mediaStorageDir.mkdirs()){
				Log.d("GalrolixExpenseManager", "failed to create directory");
				return null;
			}
		}
		
		//Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		
		// The timestamp has one-second resolution, so two requests of the same type within one
		// second yield the same path, such as IMG_<stamp>.jpg twice.
		if(type == MEDIA_TYPE_IMAGE){
			mediaFile = new File(mediaStorageDir.getPath() + File.separator +
					"IMG_"+ timeStamp + ".jpg");
		}else if (type == MEDIA_TYPE_VIDEO){
			mediaFile = new File(mediaStorageDir.getPath() + File.separator +
					"VID_"+ timeStamp + ".mp4");
		}else if (type == MEDIA_TYPE_PDF){
			mediaFile = new File(mediaStorageDir.getPath() + File.separator +
					"report_"+ timeStamp + ".pdf");
		}else {
			// Any type other than the three constants gives null; for the others only the path is
			// built and no file is created on disk.
			return null;
		}
		return mediaFile;
	}
	
	/**
	 * Call when this module is used
	 */
	public void addedToParentView(){
		
	}
	
	public void filter(){
		
	}
	/**
	 * save
	 */
	public void save(){
		
	}
	public void create(){
		
	}
	public void modify(){
		
	}
	public void delete(){
		
	}
	public void refresh(){
		
	}
	public void releaseResource(){
		
	}
	public BaseDataProvider getDataProvider(){
		return mBaseProvider;
	}
	/**
	 * Return title resource ID for this module
	 * @return
	 */
	public int getTitleId() {
		return R.string.base_module_title;
	}	
	/**
	 * This is list of default functions' id of this module
	 * 
	 * @return
	 */
	public int[] getFunctionIDArray(){
		// The base list holds the create and filter menu-bar IDs; subclasses can override this to
		// return others.
		int[] results = {R.id.menu_bar_create, R.id.menu_bar_filter};
		return results;
	}
	
	public BaseModule(Context context, int moduleID) {
		super(context);
		// The first module creates the manager and each later module retargets it, so it delivers
		// to the most recently constructed module; the cast assumes the field holds a
		// BaseModuleMessageManager.
		if(BaseDialog.MSGManager == null){
			BaseDialog.MSGManager = new BaseModuleMessageManager(this);
		} else {
			((BaseModuleMessageManager)BaseDialog.MSGManager).setCurrModule(this);
		}
		
		// The moduleID is both the layout resource and the key passed to DataProviderFactory;
		// inflating with a null parent and adding with FILL_PARENT params makes the layout fill
		// this module.
		mRootView = inflate(getContext(), moduleID, null);
		this.addView(mRootView, new LayoutParams(LayoutParams. FILL_PARENT, LayoutParams. FILL_PARENT));
		
		// Create Providers
		mBaseProvider = DataProviderFactory.create(moduleID, context);
	}

	public void showToast(String msg){
		Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Routes each message to processMessage of the module it currently points to.
	 */
	class BaseModuleMessageManager extends MessageManager {
		BaseModule mCurModule = null;
		public BaseModuleMessageManager(BaseModule baseModule){
			mCurModule = baseModule;
		}
		
		public void setCurrModule(BaseModule baseModule) {
			mCurModule = baseModule;
		}

		@Override
		public void sendMessage(Intent msg) {
			mCurModule.processMessage(msg);
		}
	}
	
	/**
	 * Show context menu.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Assumes the module was built with an Activity context; any other Context fails this
		// cast.
		MenuInflater inflater = ((Activity)getContext()).getMenuInflater();
		inflater.inflate(R.menu.context_menu_base_actions, menu);
	}

	/**
	 * The target module ID goes under TurnOnModule and the optional Bundle under Data; with a null
	 * bundle only the ID is sent.
	 */
	protected void showModule(int moduleId, Bundle data) {
		Intent msgOfTurnOnModule = new Intent();
		msgOfTurnOnModule.putExtra(MessageManager.TurnOnModule, moduleId);

		if (data != null) {
			msgOfTurnOnModule.putExtra(MessageManager.Data, data);
		}

		sendMessage(msgOfTurnOnModule);
	}

	public boolean onContextItemSelected(MenuItem item) {
		// Maps the three base context actions to the hooks; any other item falls through, yet true
		// is still returned so the event counts as handled.
		switch (item.getItemId()) {
		case R.id.add:
			create();
			break;
		case R.id.update:
			modify();
			break;
		case R.id.delete:
			delete();
			break;
		}
		return true;
	}

	protected void sendMessage(Intent msg) {
		if (MSGManager != null){
			MSGManager.sendMessage(msg);
		} 
	}

	/**
	 * Only the presence of the RefreshData key matters, not its value; subclasses can override
	 * this to handle other keys.
	 */
	protected void processMessage(Intent msg) {
		if (msg.hasExtra(MessageManager.RefreshData)){
			refresh();
		}
	}
	
	protected void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	public void onResume() {

	}

	/**
	 * Bridges an AdapterView click to the module's overridable onItemClick, so subclasses need not
	 * implement the listener themselves.
	 */
	public class OnListItemClickedListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			BaseModule.this.onItemClick(parent, view, position, id);
		}
	}
	/**
	 * Each call starts a new task; the title ID must be a valid string resource because
	 * onPreExecute resolves it.
	 */
	protected void loadData(int titleID) {
		progressTitleID = titleID;
		new LoadingFormAsyncTask().execute();
	}
	
	private class LoadingFormAsyncTask extends AsyncTask<Void, Void, Integer>{

		@Override
		protected Integer doInBackground(Void... params) {
			// Runs off the UI thread, so overrides of onBeginLoading must not touch views.
			return onBeginLoading();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The progress dialog is closed before onEndLoading runs, so the handler starts with no
			// dialog shown.
			closeProgressBar();
			onEndLoading(result);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread inside execute, before doInBackground; the dialog has no title
			// and the user cannot cancel it.
			showProgressBar(null, getContext().getString(progressTitleID));
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
		
	}
	
	protected void loadPDFPlugIn() {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(GalrolixConfiguration.PDF_PLUGIN_MARKET));
			getContext().startActivity(i);
		}catch (ActivityNotFoundException e){
			// Shown when no installed app can handle the configured market URI.
			AlertUtil.showAlert(null, R.string.dont_have_market_app_on_your_device);
			e.printStackTrace();
		}
	}
	protected Integer onBeginLoading() {
		return 0;
	}
	protected void onEndLoading(Integer result) {
		
	}

	/**
	 * The reference is cleared only when the dialog is showing, so a dialog already hidden stays
	 * referenced.
	 */
	protected synchronized void closeProgressBar() {
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	protected void showProgressBar(String title, String msg) {
		dialog = new ProgressDialog(getContext());
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.show();
	}
	
	/**
	 * Both status helpers go through sendMessage, so they do nothing while MSGManager is null.
	 */
	protected void showMessageOnStatusBar(String message){
		Intent msgChangeStatus = new Intent();
		
		msgChangeStatus.putExtra(MessageManager.ChangeStatusMessage, message);
		sendMessage(msgChangeStatus);
	}
	
	protected void hideStatusBar(){
		Intent msgChangeStatus = new Intent();
		
		// Only the key's presence signals the action; its value just repeats the key.
		msgChangeStatus.putExtra(MessageManager.TurnOffStatusBar, MessageManager.TurnOffStatusBar);
		sendMessage(msgChangeStatus);
	}
}
