/*
 * Maps a module's layout resource ID to the data provider that feeds that screen. Plain modules
 * get a newly constructed provider, while each report tab layout gets one from a matching static
 * method on ReportDataProvider. Any other layout ID returns null, so callers must check the
 * result.
 */
package com.galrolix.factory;

import android.content.Context;

import com.galrolix.database.BaseDataProvider;
import com.galrolix.database.CategoryDataProvider;
import com.galrolix.database.ReportDataProvider;
import com.galrolix.database.ShoppingItemsDataProvider;
import com.galrolix.database.ShoppingListsDataProvider;
import com.galrolix.database.TransactionDataProvider;
import com.galrolix.database.TransactorDataProvider;
import com.galrolix.database.UnitsDataProvider;
import com.galrolix.financemanager.R;

public class DataProviderFactory {
	/**
	 * Every branch receives the caller's context. Cases are layout IDs, so a new screen gets no
	 * provider until its layout is added here.
	 */
	public static BaseDataProvider create(int iLayoutID, Context context){
        BaseDataProvider adapter = null;

        switch (iLayoutID){
            case R.layout.category_module:
                adapter = new CategoryDataProvider(context);
                break;
            case R.layout.transaction_module:
                adapter = new TransactionDataProvider ( context );
                break;
            case R.layout.transactor_module:
                adapter  = new TransactorDataProvider(context);
                break;
            case R.layout.shopping_items_module:
                adapter  = new ShoppingItemsDataProvider(context);
                break;
            case R.layout.shopping_lists_module:
                adapter  = new ShoppingListsDataProvider(context);
                break;
            case R.layout.units_module:
                adapter  = new UnitsDataProvider(context);
                break;
            case R.layout.report_module_sub_category_tab1:
                // Report tabs are built through ReportDataProvider's static methods rather than a
                // constructor, one method per tab layout.
                adapter  = ReportDataProvider.getSubCategoryAdapter(context);
                break;
            case R.layout.report_module_all_category_tab1:
                adapter  = ReportDataProvider.getAllMainCategoryAdapter(context);
                break;
            case R.layout.report_module_general_cash_tab1:
                adapter  = ReportDataProvider.getCashAdapter(context);
                break;
            case R.layout.report_module_general_transaction_tab1:
                adapter  = ReportDataProvider.getTransactionDailyAdapter(context);
                break;
            case R.layout.report_module_translator_tab1:
                adapter  = ReportDataProvider.getTransactorAdapter(context);
                break;
        }

		return adapter;
		
	}
}
