/*
 * Shows the tools screen as a list of section headers and rows, and opens the matching tool when a
 * row is tapped. The constructor asks the host to hide the status bar, builds the rows, and
 * attaches an adapter that draws each row as a plain TextView. onItemClick looks up the tapped row
 * by its title resource id and opens the converter dialog or the shopping lists module. The
 * adapter and the click handler read the same row vector, so a position means the same item in
 * both.
 */
package com.galrolix.module.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrolix.bases.BaseModule;
import com.galrolix.factory.ModuleFactory;
import com.galrolix.financemanager.R;
import com.galrolix.financemanager.billing.InAppBillingHelper;
import com.galrolix.module.settings.HeaderItem;
import com.galrolix.module.settings.RowMenuItem;
import com.galrolix.module.syndata.SDCardBackupRestoreHelper;

import java.util.Vector;

public class ToolsModule extends BaseModule {

	ListView listView;
	public ToolsModule(Context context) {
		super(context, R.layout.tools_module);

		Intent msg = new Intent();
		msg.putExtra("TurnOffStatusBar", "TurnOffStatusBar");
		sendMessage(msg);

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new OnListItemClickedListener());
		// The helper must exist before the adapter is set, because getView reads its file names
		// for backup and restore rows.
		sDCardBackupRestoreHelper = new SDCardBackupRestoreHelper(context);
		
		// Rows are built before the adapter is attached, since getCount reads rowMenuItems.size()
		// and a null vector would fail.
		createToolsItem();
		adapter = new SettingsListAdapter();
		listView.setAdapter(adapter);
	}
	
	@Override
	public int getTitleId() {
		return R.string.tools;
	}

	BaseAdapter adapter;
	SDCardBackupRestoreHelper sDCardBackupRestoreHelper;
	Vector<RowMenuItem> rowMenuItems;
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws on resume so that labels built from purchase state or file names are rendered
		// again from current data.
		if (adapter!=null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clears the old rows rather than appending, so calling this again never duplicates them. The
	 * add order is the display order: header, converter, header, shopping list.
	 */
	private void createToolsItem() {
		if (rowMenuItems==null) {
			rowMenuItems = new Vector<RowMenuItem>();
		} else {
			rowMenuItems.clear();
		}
		rowMenuItems.add(new HeaderItem(R.string.converter));
		rowMenuItems.add(new RowMenuItem(R.string.currency_converter));
		rowMenuItems.add(new HeaderItem(R.string.a_dot_line));
		rowMenuItems.add(new RowMenuItem(R.string.shopping_list));
	}
		
	private class SettingsListAdapter extends BaseAdapter {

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
			// Whether a row can be clicked comes from that item's own isEnabled result.
			RowMenuItem rowMenuItem = rowMenuItems.get(position);
			return rowMenuItem.isEnabled();
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			RowMenuItem rowMenuItem = rowMenuItems.get(position);
			// A new TextView is built on every call and the recycled view is not used. Headers get
			// bold text with small side padding; other rows get normal text with larger left and
			// bottom padding.
			TextView labelView = new TextView(getContext());
			
			if (rowMenuItem instanceof HeaderItem) {
				labelView.setPadding(5, 0, 5, 0);
				labelView.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				labelView.setTypeface(Typeface.DEFAULT);
				labelView.setPadding(20, 5, 5, 20);
			}
			// Product rows get a purchased or buy suffix from the billing helper. Backup and
			// restore rows get a second line with the file name. Any other title is shown as its
			// resource text alone.
			switch (rowMenuItem.title) {
				case R.string.product_id_all_features:
				case R.string.product_id_remove_ads:
				case R.string.product_id_export_full_data_to_pdf:
					if (InAppBillingHelper.getInstance().haveBoughtProductByTitleID(rowMenuItem.title)) {
						labelView.setText(getContext().getString(rowMenuItem.title) + String.format("   [%s]", getContext().getString(R.string.purchased)));
					} else {
						labelView.setText(getContext().getString(rowMenuItem.title) + String.format("   [%s]", getContext().getString(R.string.buy)));
					}
					break;
				case R.string.backup_to_SDCard:
					labelView.setText(getContext().getString(rowMenuItem.title) + String.format("\n%s: %s", getContext().getString(R.string.to_file), sDCardBackupRestoreHelper.getOutputFileName()));
					break;
				case R.string.restore_from_SDCard:
					labelView.setText(getContext().getString(rowMenuItem.title) + String.format("\n%s: %s", getContext().getString(R.string.from_file), sDCardBackupRestoreHelper.getInputFileName()));
					break;
				default:
					labelView.setText(rowMenuItem.title);
					break;
			}
			return labelView;
		}
	}

	@Override
	public int[] getFunctionIDArray() {
		return new int[] {};
	}

	public static int MAX_PDF_ROWS_EXPORTED_IF_HAVE_NOT_PURCHASED_PRODUCT = 17;
	@Override
	protected void onItemClick(AdapterView<?> adapterView, View view, int rowIndex, long id) {
		RowMenuItem item = rowMenuItems.get(rowIndex);
		// Dispatch goes by the row's title resource id, so headers and any title not listed here
		// do nothing when tapped.
		switch (item.title) {
			case R.string.currency_converter:
				CurrencyConverterDialog.show(getContext());
				break;
			case R.string.shopping_list:
				showModule(ModuleFactory.MODULE_SHOPPING_LISTS, null);
				break;
				
		}
	}

}
