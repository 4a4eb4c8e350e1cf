/*
 * Hosts one swappable module view at a time and routes menu, button, key and message events to it.
 * loadModule asks ModuleFactory for a module, places it in the container, updates the title and
 * bar buttons, and pushes an entry onto modulesHistory; the Back key walks that history to reload
 * earlier modules. Modules reach the activity through the FinanceMessageManager installed as
 * BaseModule.MSGManager, and processMessage turns those messages into module loads or status,
 * toolbar and context-menu changes. Options-menu item IDs are ModuleFactory constants, so one
 * switch can load modules directly.
 */
package com.galrolix.financemanager;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrolix.bases.BaseModule;
import com.galrolix.bases.ErrorMsgDialog;
import com.galrolix.bases.MessageManager;
import com.galrolix.factory.ModuleFactory;
import com.galrolix.financemanager.billing.BaseGoogleInAppBillingAcivity;
import com.galrolix.module.ads.AdsItem;
import com.galrolix.module.ads.AdsManager;
import com.galrolix.module.authentication.CredentialHelper;
import com.galrolix.module.support.EmailActivity;
import com.galrolix.module.support.EmailHelper;
import com.galrolix.module.support.HelpActivity;
import com.galrolix.module.syndata.dropboxv1.DropboxHelperV1;

import java.util.Vector;

public class FinanceManagerActivity extends BaseGoogleInAppBillingAcivity {

    final String TAG = FinanceManagerActivity.class.getSimpleName();

	private BaseModule mCurModule = null;
	
	private LinearLayout mModuleContainer = null;
	private TextView mStatus = null;
	private Menu mMenu = null;
	private View mToolBar = null;

    /**
     * Newest entry first: index 0 is the module on screen and index 1 is the one Back returns to.
     * Every successful load pushes an entry, including repeats of the same module.
     */
    Vector<ModuleHistory> modulesHistory = new Vector<ModuleHistory>();

    /**
     * The full set of function buttons. loadMenuBar hides all of these before showing the module's
     * subset, so a function ID missing here would stay visible across modules.
     */
    private int[] mMenuBarFunctionIDArray = {
			R.id.menu_bar_create,
			R.id.menu_bar_delete,
			R.id.menu_bar_filter,
			R.id.menu_bar_modify,
	};  
	
	/**
	 * Bar buttons that switch modules. hideCurrentBarButton hides whichever one matches the module
	 * on screen.
	 */
	private int[] mMenuBarModuleIDArray = {
			R.id.menu_bar_report,
			R.id.menu_bar_transactor,
			R.id.menu_bar_category,
			R.id.menu_bar_transaction,
	};

	/**
	 * ModuleFactory ID of the module on screen, or -1 until a load succeeds; hideCurrentBarButton
	 * reads it.
	 */
	private int currentModuleID = -1;

	  /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		try{
	        setContentView(R.layout.main);

	        findViewById(R.id.menu_bar_more).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openOptionsMenu();
				}
			});

	        // Installed before the first module loads, so messages that modules send reach
	        // processMessage on this activity. The field is static, so the most recently created
	        // activity receives them.
	        BaseModule.MSGManager = new FinanceMessageManager();
	        
	        OnMenuBarClickListener menuBarClickListener = new OnMenuBarClickListener();
	        View b;
	        for (int i = 0; i < mMenuBarFunctionIDArray.length; i++)
	        {
	        	b = findViewById(mMenuBarFunctionIDArray[i]);
	        	if (b != null) {
	        		b.setOnClickListener(menuBarClickListener);
	        	}
	        }
	        
	        for (int i = 0; i < mMenuBarModuleIDArray.length; i++)
	        {
	        	b = findViewById(mMenuBarModuleIDArray[i]);
	        	if (b != null) {
	        		b.setOnClickListener(menuBarClickListener);	        	
	        	}
	        }

	        mModuleContainer = (LinearLayout)findViewById(R.id.ModuleContainer);
	        
	        // Runs inside the try, so a failure building the start module shows an error dialog
	        // instead of crashing. The ads below start either way.
	        loadModule(ModuleFactory.MODULE_TRANSACTION, null);	        
		} catch (Exception ex){
			ErrorMsgDialog.showError(ex, this);		
		}

        // The delegate is set before start, so the first ad shown can already update the title.
        AdsManager.getInstance().setAdsDelegate(new OnFMShowAdsItem());
        AdsManager.getInstance().start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The current module is skipped when no load has succeeded.
        DropboxHelperV1.getInstance().onResume();
        if (mCurModule != null) {
            mCurModule.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


	@Override
	public void finish() {
        // Logs out before the activity finishes, on every path that calls finish.
        CredentialHelper.getInstance().logout();
        super.finish();
	}

    @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is pressed, process move to back screen otherwise
            // process default Back Key handling (Exit)
            if (modulesHistory.size() > 0) {
                // Drops the entry for the module being left. Leaving the transaction module clears
                // everything, so Back falls through to the default handling. Example: with history
                // [Report, Category, Transaction], Back removes Report and pops and reloads
                // Category, which pushes it again, giving [Category, Transaction]. The next Back
                // returns to Transaction, and the one after falls through.
                ModuleHistory moduleHistory = modulesHistory.remove(0);
                if (moduleHistory.id == ModuleFactory.MODULE_TRANSACTION) {
                    modulesHistory.clear();
                }
                if (modulesHistory.size() >= 1) {
                    ret = true;
                    // Removed rather than peeked, because loadModule pushes it again at index 0.
                    // If that load yields no module, the entry is gone but Back still counts as
                    // handled.
                    ModuleHistory previous = modulesHistory.remove(0);
                    loadModule(previous.id, previous.data);
                }
            }

        }
        // Non-Back keys, and Back with no earlier module to return to, get the default handling.
        if (!ret) {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onDestroy() {
        AdsManager.getInstance().stop();
        super.onDestroy();
    }

    void loadModule(int iModule, Bundle data){
    	// A null result, for example for ID -1, leaves the screen, the current module and the
    	// history unchanged.
    	BaseModule mdl = ModuleFactory.create(iModule, this, data);
    	
		if (mdl != null){
			mModuleContainer.removeAllViews();

			try{
				mCurModule = mdl;
		        LinearLayout.LayoutParams params = 
		                new LinearLayout.LayoutParams (LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		        // The view is attached before addedToParentView is called, so the module is
		        // already in the view tree when notified.
		        mModuleContainer.addView(mCurModule, params);
		        mCurModule.addedToParentView();
		        
				setTitle(mCurModule.getTitleId());	

				// Set before loadMenuBar, because hideCurrentBarButton reads it to pick the button
				// to hide.
				currentModuleID = iModule;
				
				loadMenuBar(mCurModule);
                // Pushed last, so it is recorded only when every earlier step succeeds, although
                // mCurModule is replaced before those steps run.
                modulesHistory.add(0, new ModuleHistory(iModule, data));
			} catch (Exception ex){
				ErrorMsgDialog.showError(ex, this);		
			}
		}
    }
    
    private void loadMenuBar(BaseModule curModule){
    	int[] arrFunctionId = curModule.getFunctionIDArray();
		// Hides every function button first, so only the ones the new module lists end up visible.
		for (int i = 0; i < mMenuBarFunctionIDArray.length; i++){
			findViewById(mMenuBarFunctionIDArray[i]).setVisibility(View.GONE);
		}

		// Each listed ID is looked up without a null check, so a module may list only views that
		// exist in this layout.
		for (int i = 0; i < arrFunctionId.length; ++i){
			findViewById(arrFunctionId[i]).setVisibility(View.VISIBLE);
		}
		
		hideCurrentBarButton();
			
    }
    
    private void hideCurrentBarButton(){
    	int id = -1;
    	// Only the four bar modules map to a button. For others, such as settings or tools, id
    	// stays -1 and all four module buttons are shown. Example: MODULE_REPORT (3) hides
    	// menu_bar_report and shows the other three.
    	switch(currentModuleID){
    		case ModuleFactory.MODULE_CATEGORY:
    			id = R.id.menu_bar_category;
    			break;
    		case ModuleFactory.MODULE_REPORT:
                id = R.id.menu_bar_report;
    			break;
    		case ModuleFactory.MODULE_TRANSACTION:
    			id = R.id.menu_bar_transaction;
    			break;
    		case ModuleFactory.MODULE_TRANSACTOR:
    			id = R.id.menu_bar_transactor;
    			break;
    	}
    	
    	for (int i = 0; i < mMenuBarModuleIDArray.length; ++i){
    		View b = findViewById(mMenuBarModuleIDArray[i]);
    		if (mMenuBarModuleIDArray[i] == id){
    			b.setVisibility(View.GONE);
    		} else {
    			b.setVisibility(View.VISIBLE);
    		}
    	}
    }
    
    private class OnMenuBarClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			processMenuBarClickListener(v);
		}
    }
    
    private void processMenuBarClickListener(View v){
		// Function buttons act on the module on screen, and module buttons load a new module with
		// no data.
		switch (v.getId()){
			case R.id.menu_bar_create:
				if (mCurModule != null){
					mCurModule.create();
				}
				break;
			case R.id.menu_bar_modify:
				if (mCurModule != null){
					mCurModule.modify();
				}
				break;
			case R.id.menu_bar_delete:
				if (mCurModule != null){
					mCurModule.delete();
				}
				break;
			case R.id.menu_bar_filter:
				if (mCurModule != null){
					mCurModule.filter();
				}
				break;
				
			case R.id.menu_bar_report:
				loadModule(ModuleFactory.MODULE_REPORT, null);
				break;
			case R.id.menu_bar_category:
				loadModule(ModuleFactory.MODULE_CATEGORY, null);
				break;
			case R.id.menu_bar_transactor:
				loadModule(ModuleFactory.MODULE_TRANSACTOR, null);
				break;
			case R.id.menu_bar_transaction:
				loadModule(ModuleFactory.MODULE_TRANSACTION, null);
				break;
		}
				
    }
    
    void processMessage(Intent msg){
    	// Extras are tested in this fixed order and only the first match is handled, so an Intent
    	// carrying several actions performs just one. If the module extra is not an int, -1
    	// reaches loadModule and nothing loads.
    	if (msg.hasExtra(MessageManager.TurnOnModule)) {
    		loadModule(msg.getIntExtra(MessageManager.TurnOnModule, -1), msg.getBundleExtra(MessageManager.Data));
    	} else if (msg.hasExtra(MessageManager.ChangeStatusMessage)) {
			setStatusMessage(msg.getStringExtra(MessageManager.ChangeStatusMessage), false);
    	} else if (msg.hasExtra(MessageManager.TurnOffStatusBar)){
    		setStatusMessage(null, true);
    	} else if (msg.hasExtra(MessageManager.TurnOffToolbar)){
    		boolean turnOff = msg.getBooleanExtra(MessageManager.TurnOffToolbar, false);
    		turnOffToolbar(turnOff);
    	} else if (msg.hasExtra(MessageManager.TurnOffTitle)){
    		boolean turnOff = msg.getBooleanExtra(MessageManager.TurnOffTitle, false);
    		turnOffTitle(turnOff);
    	} else if (msg.hasExtra(MessageManager.RegisterContextMenu)){
    		int[] viewsID = msg.getIntArrayExtra(MessageManager.RegisterContextMenu);
    		registerContextMenuForViews(viewsID);
    	}
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	if (mCurModule != null){
    		// The module's own result is ignored, and the value returned comes from the default
    		// handling.
    		mCurModule.onContextItemSelected(item);
    	}
    	return super.onContextItemSelected(item);
    }
    
    private void registerContextMenuForViews(int[] viewsID){
    	if (viewsID != null && mCurModule != null){
    		for (int i = 0; i < viewsID.length; i++) {
    			// IDs are looked up inside the current module's view rather than the whole
    			// activity, so they must belong to that module.
    			View v = mCurModule.findViewById(viewsID[i]);
    			registerForContextMenu(v);
			}
    	}
    }
    
    private void turnOffTitle(boolean turnOff) {
	}

	private void turnOffToolbar(boolean turnOff) {
		// The toolbar view is looked up on first use and then cached.
		if (mToolBar == null){
			mToolBar = findViewById(R.id.MenuBar);
		}
		
		if (turnOff){
			mToolBar.setVisibility(View.GONE);
		} else {
			mToolBar.setVisibility(View.VISIBLE);
		}
	}
	
    private void setStatusMessage(String statusMsg, boolean hide)
    {
    	if (mStatus == null){
    		mStatus = (TextView)findViewById(R.id.text_status);
    	}

		// When hiding, statusMsg is ignored and the previous text stays in the view.
		if (hide){
			mStatus.setVisibility(View.GONE);
		} else {
			mStatus.setVisibility(View.VISIBLE);
			mStatus.setText(statusMsg);
		}
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	// Kept so loadMenu can build the items into it.
    	mMenu = menu;
        loadMenu();

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Invoked when the user selects an item from the Menu.
     * 
     * @param item the Menu entry which was selected
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        
    	// Item IDs are the ModuleFactory constants set in loadMenu, so each module case passes the
    	// ID straight to loadModule with no data.
    	switch (item.getItemId()){
    	case ModuleFactory.MODULE_CATEGORY:
    		case ModuleFactory.MODULE_TRANSACTION:
    		case ModuleFactory.MODULE_REPORT:

    		case ModuleFactory.MODULE_SETTINGS:
            case ModuleFactory.MODULE_TOOLS:
    		case ModuleFactory.MODULE_TRANSACTOR:
            case ModuleFactory.MODULE_SHOPPING_LISTS:
    		loadModule(item.getItemId(), null);
    		break;
    		case ModuleFactory.MODULE_FEEDBACK:
    			turnOnFeedback();
    			break;
    		case ModuleFactory.MODULE_HELP:
    			turnOnHelp();
    			break;
    		case ModuleFactory.MODULE_SHARE:
    		     EmailHelper.share(this);
    		     break;
    	}
    	
        return super.onMenuItemSelected(featureId, item);
    
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (mCurModule != null){
        	mCurModule.onCreateContextMenu(menu, v, menuInfo); 
        }
    }
    
    private void turnOnFeedback(){
    	EmailActivity.sendFeeback(this);
    }
    
    private void turnOnHelp(){
    	Intent help = new Intent(this, HelpActivity.class);
    	startActivity(help);
    }
    
    private void loadMenu(){
    	Menu menu = mMenu;
    	
    	// The submenu header takes MODULE_UNKNOW, which matches no case when selected and has no
    	// module in the factory.
    	SubMenu subMenu = menu.addSubMenu(Menu.NONE, ModuleFactory.MODULE_UNKNOW, 0, R.string.modules).setIcon(R.drawable.modules);
        subMenu.add(Menu.NONE, ModuleFactory.MODULE_TRANSACTION, 0, R.string.menu_bar_text_transaction).setIcon(R.drawable.home);
        subMenu.add(Menu.NONE, ModuleFactory.MODULE_TRANSACTOR, 0, R.string.menu_bar_text_transactor).setIcon(R.drawable.group);
        subMenu.add(Menu.NONE, ModuleFactory.MODULE_CATEGORY, 0, R.string.menu_bar_text_category).setIcon(R.drawable.category);
        subMenu.add(Menu.NONE, ModuleFactory.MODULE_REPORT, 0, R.string.menu_bar_text_report).setIcon(R.drawable.report);

        subMenu.add(Menu.NONE, ModuleFactory.MODULE_SHOPPING_LISTS, 0, R.string.shopping_category_module_title);

        menu.addSubMenu(Menu.NONE, ModuleFactory.MODULE_TOOLS, 0, R.string.tools).setIcon(R.drawable.tools);
        menu.add(Menu.NONE, ModuleFactory.MODULE_SETTINGS, 0, R.string.menu_bar_text_setting).setIcon(R.drawable.setting);
        menu.add(Menu.NONE, ModuleFactory.MODULE_SHARE, 0, R.string.share).setIcon(R.drawable.share);
        menu.add(Menu.NONE, ModuleFactory.MODULE_FEEDBACK, 0, R.string.menu_bar_text_feedback).setIcon(R.drawable.feedback);
        menu.add(Menu.NONE, ModuleFactory.MODULE_HELP, 0, R.string.menu_bar_text_help).setIcon(R.drawable.help);
        
    }

    /**
     * An inner class, so each instance forwards to the processMessage of the activity that created
     * it.
     */
    class FinanceMessageManager extends MessageManager{
		@Override
		public void sendMessage(Intent msg) {
			processMessage(msg);
		}
    }

    private class OnFMShowAdsItem implements AdsManager.OnShowAdsItem{
        @Override
        public void showAds(AdsItem adsItem) {
            // The title is rebuilt from the module title for each ad, so locations do not pile up
            // in it. Without a module (its load failed) the title stays.
            if (mCurModule == null) return;
            String title = getString(mCurModule.getTitleId());
            // Example: a module titled Transactions with ad location Home gives "Transactions   ∴
            // Home".
            title += "   \u2234   " + adsItem.getLocation();
            Log.d("Ads", title);
            setTitle(title);
        }
    }
}
