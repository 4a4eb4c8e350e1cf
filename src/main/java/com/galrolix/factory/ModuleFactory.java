/*
 * Turns an integer module ID into a new module view bound to the given context.
 * FinanceManagerActivity also uses the same ID constants as options-menu item IDs and as its
 * history entries, so their values must stay distinct. The switch in create would not compile with
 * two equal case values.
 */
package com.galrolix.factory;

import android.content.Context;
import android.os.Bundle;

import com.galrolix.bases.BaseModule;
import com.galrolix.module.category.CategoryModule;
import com.galrolix.module.reports.ReportModule;
import com.galrolix.module.reports.ReportModuleAllCategory;
import com.galrolix.module.reports.ReportModuleGeneralCash;
import com.galrolix.module.reports.ReportModuleGeneralTransaction;
import com.galrolix.module.reports.ReportModuleSubCategory;
import com.galrolix.module.reports.ReportModuleTransactor;
import com.galrolix.module.settings.SettingsMobule;
import com.galrolix.module.splash.SplashModule;
import com.galrolix.module.tools.ToolsModule;
import com.galrolix.module.tools.shopping.ShoppingItemsModule;
import com.galrolix.module.tools.shopping.ShoppingListsModule;
import com.galrolix.module.transaction.TransactionModule;
import com.galrolix.module.transactor.TransactorModule;

public class ModuleFactory {
	
	/**
	 * Values do not follow declaration order, and the transaction module is 0. They only need to
	 * be unique, because both create and the activity's menu switch match on them.
	 */
	public final static int MODULE_CATEGORY = 1;
	public final static int MODULE_REPORT = 3;
    public final static int MODULE_REPORT_GENERAL_CASH = 4;
    public final static int MODULE_REPORT_GENERAL_TRANSACTION = 8;
    public final static int MODULE_REPORT_ALL_CATEGORY = 5;
    public final static int MODULE_REPORT_TRANSACTOR = 9;
    public final static int MODULE_REPORT_SUB_CATEGORY = 6;
    /**
     * No case in create handles 7, so asking for it yields null and nothing is loaded.
     */
    public final static int MODULE_REPORT_TRANSACTION = 7;



	public final static int MODULE_TRANSACTION = 0;
	public final static int MODULE_TRANSACTOR = 2;
    public final static int MODULE_SHOPPING_ITEMS = 13;
    public final static int MODULE_SHOPPING_LISTS = 14;




	public final static int MODULE_SPLASH = 10;
	public final static int MODULE_SETTINGS = 11;
	public final static int MODULE_TOOLS = 12;
	/**
	 * The activity handles these IDs as menu actions, not modules, so create returns null for
	 * them. MODULE_UNKNOW only labels the modules submenu.
	 */
	public final static int MODULE_FEEDBACK = 999;
	public final static int MODULE_HELP = 1000;
	public final static int MODULE_SHARE = 1001;
	public final static int MODULE_UNKNOW = 9999;
	
	/**
	 * Builds a fresh module on every call, with no reuse. Only the general-transaction report and
	 * the two shopping modules receive the Bundle, and it may be null, as when the activity opens
	 * shopping lists from the menu. Any ID without a case, such as MODULE_FEEDBACK, returns null.
	 */
	public static BaseModule create(int iModule, Context context, Bundle data){
        BaseModule curModule = null;
		switch(iModule){
            case MODULE_TRANSACTION:
            	curModule = new TransactionModule(context);
            	break;
            case MODULE_TRANSACTOR:
                curModule = new TransactorModule(context);
                break;
            case MODULE_CATEGORY:
            	curModule = new CategoryModule(context);
            	break;
            case MODULE_REPORT:
            	curModule = new ReportModule(context);
            	break;
            case MODULE_REPORT_SUB_CATEGORY:
                curModule = new ReportModuleSubCategory(context);
                break;
            case MODULE_REPORT_ALL_CATEGORY:
                curModule = new ReportModuleAllCategory(context);
                break;
            case MODULE_REPORT_GENERAL_CASH:
                curModule = new ReportModuleGeneralCash(context);
                break;
            case MODULE_REPORT_GENERAL_TRANSACTION:
                curModule = new ReportModuleGeneralTransaction(context, data);
                break;
            case MODULE_REPORT_TRANSACTOR:
                curModule = new ReportModuleTransactor(context);
                break;
            case MODULE_SPLASH:
            	curModule =  new SplashModule(context);
            	break;
            case MODULE_SETTINGS:
            	curModule =  new SettingsMobule(context);
            	break;
            case MODULE_TOOLS:
                curModule =  new ToolsModule(context);
                break;
            case MODULE_SHOPPING_ITEMS:
                curModule =  new ShoppingItemsModule(context, data);
                break;
            case MODULE_SHOPPING_LISTS:
                curModule =  new ShoppingListsModule(context, data);
                break;
         }
		
		return curModule;
	}
	
}
