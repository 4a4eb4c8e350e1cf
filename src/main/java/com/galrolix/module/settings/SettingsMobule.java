/*
 * Builds a settings screen as a list of header and menu rows, each keyed by a string-resource id
 * used as its title. createSettingsItem fills the shared rowMenuItems vector, SettingsListAdapter
 * draws each row from it, and onItemClick acts on a tap by matching the same id. Row labels are
 * rebuilt on every draw from the Dropbox link state, the SD card file names and the purchase
 * state, so onResume and an unlink refresh the list. Dropbox backup, restore and unlink first show
 * a confirm dialog tagged with a RequestCode ordinal, and onOkClicked maps that code back to the
 * action.
 */
package com.galrolix.module.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.galrolix.bases.BaseActivity;
import com.galrolix.bases.BaseModule;
import com.galrolix.financemanager.R;
import com.galrolix.financemanager.billing.GooglePurchaseInterface;
import com.galrolix.financemanager.billing.InAppBillingHelper;
import com.galrolix.module.authentication.DefineMasterPasswordActivity;
import com.galrolix.module.syndata.SDCardBackupRestoreHelper;
import com.galrolix.module.syndata.dropboxv1.DropboxHelperV1;
import com.galrolix.utility.AlertUtil;
import com.galrolix.utility.CommonUtil;

import java.util.Vector;

public class SettingsMobule extends BaseModule implements AlertUtil.ConfirmAlertListener {
	public static int MAX_PDF_ROWS_EXPORTED_IF_HAVE_NOT_PURCHASED_PRODUCT = 17;
	private final boolean IS_PURCHASE_IGNORED;
	/**
	 * Parallel to displayTypes: the spinner position i shows titlesOfdisplayTypes[i] and saves
	 * displayTypes[i], so both arrays must keep the same order and length.
	 */
	String[] titlesOfdisplayTypes;
	SettingsHelper.DefaultDisplayTransactionMethod[] displayTypes;
	
	/**
	 * Only the ordinals are used, as confirm-dialog request codes that onOkClicked compares
	 * against, so reordering the constants changes the codes on both sides consistently.
	 */
	enum RequestCode{
		REQUEST_CODE_LINK_DROPBOX,
		REQUEST_CODE_UNLINK_DROPBOX,
		REQUEST_CODE_BACKUP_TO_DROPBOX,
		REQUEST_CODE_RESTORE_FROM_DROPBOX,
	};
	
	/**
	 * Shared by the adapter, onItemClick and getDisplayTypeIndex; list positions index straight
	 * into it, headers included.
	 */
	Vector<RowMenuItem>rowMenuItems;
	BaseAdapter adapter;
	ListView listView;
	SDCardBackupRestoreHelper sDCardBackupRestoreHelper;
	public SettingsMobule(Context context){
		super(context,R.layout.setting_module);
		IS_PURCHASE_IGNORED = false;
		titlesOfdisplayTypes=new String[]{
				getContext().getString(R.string.today),
				getContext().getString(R.string.the_current_week),
				getContext().getString(R.string.the_current_month),
				getContext().getString(R.string.the_current_year),					
		};
		displayTypes=new SettingsHelper.DefaultDisplayTransactionMethod[]{
				SettingsHelper.DefaultDisplayTransactionMethod.TODAY,
				SettingsHelper.DefaultDisplayTransactionMethod.THE_CURRENT_WEEK,
				SettingsHelper.DefaultDisplayTransactionMethod.THE_CURRENT_MONTH,
				SettingsHelper.DefaultDisplayTransactionMethod.THE_CURRENT_YEAR,
		};
		
		// The intent carries only the "TurnOffStatusBar" extra, under a key of the same name, and
		// is passed to sendMessage from BaseModule.
		Intent msgChangeStatus = new Intent();
		msgChangeStatus.putExtra("TurnOffStatusBar", "TurnOffStatusBar");
		sendMessage(msgChangeStatus);
		listView=(ListView)findViewById(R.id.listView);
		listView.setOnItemClickListener(new OnListItemClickedListener());
		sDCardBackupRestoreHelper= new SDCardBackupRestoreHelper(context);
		// rowMenuItems must be filled before the adapter is attached, because the list queries
		// getCount and getItem, which read the vector directly and would fail on null.
		createSettingsItem();
		adapter=new SettingsListAdapter();
		listView.setAdapter(adapter);		
	}
	@Override
	public int getTitleId() {
		return R.string.settings;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Redrawing rebuilds every label from the helpers' current state, so a Dropbox link or a
		// purchase made while the screen was away shows up on return.
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public int[] getFunctionIDArray() {
		// Empty array: this module registers no function ids.
		int functionIDs[]={};
		return functionIDs;
	}
	private void   createSettingsItem(){   				    
		// Reuses the vector when called again, so the rows are never duplicated.
		if(rowMenuItems==null){
			rowMenuItems = new Vector<RowMenuItem>();
		}else{
			rowMenuItems.clear();
		}	
		//authentication
		rowMenuItems.add(new HeaderItem(R.string.authentication));
		rowMenuItems.add(new RowMenuItem(R.string.master_password));
		
		//default transaction display type
		rowMenuItems.add(new HeaderItem(R.string.transaction_display));
		rowMenuItems.add(new RowMenuItem(R.string.Transaction_of));
		
		//dropbox
		rowMenuItems.add(new HeaderItem(R.string.link_accounts));
		rowMenuItems.add(new RowMenuItem(R.string.link_dropbox));
		
		//backup
		rowMenuItems.add(new HeaderItem(R.string.backup_and_restore));		
		rowMenuItems.add(new RowMenuItem(R.string.backup_to_dropbox));
		rowMenuItems.add(new RowMenuItem(R.string.restore_from_dropbox));
		//sdcard
		rowMenuItems.add(new RowMenuItem(R.string.backup_to_SDCard));
		rowMenuItems.add(new RowMenuItem(R.string.restore_from_SDCard));		

		// The product rows are matched by title id in getView and onItemClick to decide the
		// purchased or buy label and which product to purchase.
		rowMenuItems.add(new HeaderItem(R.string.market));
		rowMenuItems.add(new RowMenuItem(R.string.product_id_remove_ads));		
		rowMenuItems.add(new RowMenuItem(R.string.product_id_backup_restore));
		rowMenuItems.add(new RowMenuItem(R.string.product_id_export_full_data_to_pdf));
	}
	public class SettingsListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return rowMenuItems.size();
		}

		@Override
		public Object getItem(int index) {
			return rowMenuItems.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}
		@Override
		public boolean isEnabled(int position) {
			RowMenuItem rowMenuItem=rowMenuItems.get(position);
			return rowMenuItem.isEnabled();
		}
		/**
		 * Binds a new spinner adapter and listener on every call, then selects the saved type so
		 * the spinner opens on the stored setting.
		 */
		private void updateInterfaceForDefaultTransactionDisplay(int titleId,View ret){
			
			Spinner spinner=(Spinner)ret.findViewById(R.id.spinner);
			ArrayAdapter<CharSequence> displayTypesAdapter = new ArrayAdapter<>(
					getContext(), android.R.layout.simple_spinner_item,
					titlesOfdisplayTypes);
			displayTypesAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(displayTypesAdapter);
			spinner.setOnItemSelectedListener(new OnDefaultTransactionDisplaySelectedListener());
			int displayTypeIndex = getDisplayTypeIndex();
			spinner.setSelection(displayTypeIndex);
			
		}
		// Position of the saved default display type, falling back to the current month
		private int getDisplayTypeIndex() {
					// 2 is the position of THE_CURRENT_MONTH in displayTypes; for example, a saved
					// THE_CURRENT_WEEK matches at i = 1 and returns 1, while a saved value not in
					// the array keeps 2.
					int index = 2;
					SettingsHelper.DefaultDisplayTransactionMethod ddtm = SettingsHelper
							.getDefaultTransactionDisplay(getContext());
					for(int i=0;i<displayTypes.length;i++){
						if(displayTypes[i]==ddtm){
							index=i;
							break;
						}							
					}
					
					return index;
				}
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			View ret=null;
			TextView labelView=null;
			RowMenuItem rowMenuItem=rowMenuItems.get(position);
			switch(rowMenuItem.title){
				// Only this row has its own layout; its label is the TextView inside it, so the
				// styling and text below apply to that label and not to the spinner.
				case R.string.Transaction_of:
					ret=View.inflate(getContext(), R.layout.setting_default_transaction_display, null);
					updateInterfaceForDefaultTransactionDisplay(rowMenuItem.title,ret);
					labelView=(TextView)ret.findViewById(R.id.textView);
					break;		
				default:
					labelView=new TextView(getContext());
					ret=labelView;				
					break;
			}
			// Headers are bold with narrow padding; menu rows use the normal face with a larger
			// left and bottom padding to indent them under their header.
			if(rowMenuItem instanceof HeaderItem){
				labelView.setPadding(5, 0, 5, 0);
				labelView.setTypeface(Typeface.DEFAULT_BOLD);			
			}else{
				labelView.setTypeface(Typeface.DEFAULT);
				labelView.setPadding(20, 5, 5, 20);			
			}
			switch(rowMenuItem.title){				
				case R.string.link_dropbox:{
					String dropboxTitle=getContext().getString(R.string.link_dropbox);
					// Linked with a known account gives two lines, for example the link title and
					// the unlink word on the first line and "(name: email)" on the second; linked
					// without account data drops the second line; unlinked shows the link title
					// followed by the link word.
					if(DropboxHelperV1.getInstance().isLinked()){						
						DropboxAPI.Account dropBoxAccount=DropboxHelperV1.getInstance().getAccount();
						if(dropBoxAccount!=null){
							String displayTitle=String.format("%s - %s\n(%s: %s)",
								dropboxTitle,
								getContext().getString(R.string.unlink),
								dropBoxAccount.displayName,
								dropBoxAccount.email);
							labelView.setText(displayTitle);
						}else{
							String displayTitle=String.format("%s - %s",
								dropboxTitle,
								getContext().getString(R.string.unlink));
							labelView.setText(displayTitle);
						}
					}else{
						labelView.setText(dropboxTitle+" - "+getContext().getString(R.string.link));
					}
				}
				break;
				case R.string.backup_to_SDCard:									
					// Appends a second line naming the file the SD card backup writes to, taken
					// from the helper each time the row is drawn.
					labelView
						.setText(getContext().getString(
								rowMenuItem.title)
								+ String
										.format("\n%s: %s",
												getContext()
														.getString(
																R.string.to_file),
												sDCardBackupRestoreHelper
														.getOutputFileName()));
					break;
				case R.string.restore_from_SDCard:				
					// Same as the backup row but shows the file a restore reads from.
					labelView
						.setText(getContext().getString(
								rowMenuItem.title)
								+ String
										.format("\n%s: %s",
												getContext()
														.getString(
																R.string.from_file),
												sDCardBackupRestoreHelper
														.getInputFileName()));
					break;
				case R.string.product_id_remove_ads:
				case R.string.product_id_backup_restore:
				case R.string.product_id_all_features:
				case R.string.product_id_export_full_data_to_pdf:
					// The suffix reflects the purchase state at draw time; a later purchase shows
					// up only after the list is redrawn, for example by onResume.
					if(InAppBillingHelper.getInstance().haveBoughtProductByTitleID(rowMenuItem.title)){
						labelView.setText(getContext().getString(rowMenuItem.title)+String.format("   [%s]", getContext().getString(R.string.purchased)));				
					}else{
						labelView.setText(getContext().getString(rowMenuItem.title)+String.format("   [%s]", getContext().getString(R.string.buy)));					
					}
					break;
				default:						
						// setText with a resource id, so headers and plain rows show the localized
						// string for their title.
						labelView.setText(rowMenuItem.title);
					break;
			}
			return ret;
		}
		
	}

	@Override
	protected void onItemClick(AdapterView<?> adapter, View v, int row, long id) {
		// The row index maps straight into rowMenuItems, so header taps land here too and fall to
		// the default case.
		RowMenuItem rowMenuItem=rowMenuItems.get(row);
		switch(rowMenuItem.title){
			case R.string.master_password:
				DefineMasterPasswordActivity.showWithoutResult(getContext());
				break;		
			case R.string.link_dropbox:
				linkOrUnlinkDropbox();
				break;		
			case R.string.backup_to_dropbox:				
				onBackup();
				break;
			case R.string.restore_from_dropbox:				
				onRestore();
				break;
			case R.string.backup_to_SDCard:
				sDCardBackupRestoreHelper.backup();
				break;
			case R.string.restore_from_SDCard:
				sDCardBackupRestoreHelper.restore();
				break;
			case R.string.product_id_remove_ads:
				// Each purchase row starts the purchase flow only when the product is not owned,
				// so tapping an owned product does nothing; the cast requires the host context to
				// implement GooglePurchaseInterface.
				if(!InAppBillingHelper.getInstance().haveBoughtProductByTitleID(rowMenuItem.title)){
					((GooglePurchaseInterface)getContext()).purchaseProduct(InAppBillingHelper.product_id_remove_ads);
				}
				break;
			case R.string.product_id_backup_restore:
				if(!InAppBillingHelper.getInstance().haveBoughtProductByTitleID(rowMenuItem.title)){
					((GooglePurchaseInterface)getContext()).purchaseProduct(InAppBillingHelper.product_id_backup_restore);
				}
				break;
			case R.string.product_id_all_features:
				if(!InAppBillingHelper.getInstance().haveBoughtProductByTitleID(rowMenuItem.title)){
					((GooglePurchaseInterface)getContext()).purchaseProduct(InAppBillingHelper.product_id_all_features);
				}
				break;
			case R.string.product_id_export_full_data_to_pdf:
				if(!InAppBillingHelper.getInstance().haveBoughtProductByTitleID(rowMenuItem.title)){
					((GooglePurchaseInterface)getContext()).purchaseProduct(InAppBillingHelper.product_id_export_full_data_to_pdf);
				}
				break;
			default:
			break;
		}		
	}
	public class OnDefaultTransactionDisplaySelectedListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> adater, View view, int row,
				long id) {
			// row is the spinner position, which indexes displayTypes because the spinner was
			// filled from the parallel titlesOfdisplayTypes array.
			SettingsHelper.saveDefaultTransactionDisplay(getContext(),displayTypes[row]);
		}

		@Override
		public void onNothingSelected(AdapterView<?> adater) {
			
		}

	}
	private void onRestore(){		
		// The checks run in order (linked, connected, owns the backup/restore product); only when
		// all pass is the confirm dialog shown, and onOkClicked performs the restore. The
		// not-linked case reuses the backup wording.
		if(DropboxHelperV1.getInstance().isLinked()){
			if(CommonUtil.hasInternetConnection(getContext())){
				if(InAppBillingHelper.getInstance().haveBoughtProductID(InAppBillingHelper.product_id_backup_restore)){
					AlertUtil.showConfirmAlert(getContext().getString(R.string.are_you_sure_you_want_to_restore_from_dropbox), this, RequestCode.REQUEST_CODE_RESTORE_FROM_DROPBOX.ordinal());
				}else{
					AlertUtil.showAlert(null, R.string.warning_message_to_buy_backup_and_restore_product);
				}
			}else{
				AlertUtil.showAlert(null, R.string.no_connection);
			}
		}else{
			AlertUtil.showAlert(null, R.string.you_must_login_before_you_want_to_backup_data);
		}
	}
	private void onBackup(){
		// Same three checks as onRestore, then a confirm dialog whose OK triggers the Dropbox
		// backup in onOkClicked.
		if(DropboxHelperV1.getInstance().isLinked()){
			if(CommonUtil.hasInternetConnection(getContext())){
				if(InAppBillingHelper.getInstance().haveBoughtProductID(InAppBillingHelper.product_id_backup_restore)){
					AlertUtil.showConfirmAlert(getContext().getString(R.string.are_you_sure_you_want_to_backup_to_dropbox), this, RequestCode.REQUEST_CODE_BACKUP_TO_DROPBOX.ordinal());
				}else{
					AlertUtil.showAlert(null, R.string.warning_message_to_buy_backup_and_restore_product);
				}
			}else{
				AlertUtil.showAlert(null, R.string.no_connection);
			}
		}else{
			AlertUtil.showAlert(null, R.string.you_must_login_before_you_want_to_backup_data);
		}
	}

	private void linkOrUnlinkDropbox(){
		// Unlinking asks for confirmation first; linking starts immediately, and its result shows
		// up when onResume redraws the list.
		if(DropboxHelperV1.getInstance().isLinked()){
			AlertUtil.showConfirmAlert(getContext().getString(R.string.are_you_sure_you_want_to_unlink_dropbox), this, RequestCode.REQUEST_CODE_UNLINK_DROPBOX.ordinal());
		}else{
			DropboxHelperV1.getInstance().link(getContext());
		}
	}
	
	@Override
	public void onOkClicked(int requestedCode) {
		// Unlinking changes the Dropbox row label, so the list is redrawn at once. The backup and
		// restore branches cast the context to BaseActivity, so the host must be one.
		if(requestedCode==RequestCode.REQUEST_CODE_UNLINK_DROPBOX.ordinal()){
			DropboxHelperV1.getInstance().unlink();
			adapter.notifyDataSetChanged();
		}else if(requestedCode==RequestCode.REQUEST_CODE_BACKUP_TO_DROPBOX.ordinal()){
			DropboxHelperV1.getInstance().backup((BaseActivity)getContext());
			
		}else if(requestedCode==RequestCode.REQUEST_CODE_RESTORE_FROM_DROPBOX.ordinal()){
			DropboxHelperV1.getInstance().restore((BaseActivity)getContext());
		}
	}	
}
