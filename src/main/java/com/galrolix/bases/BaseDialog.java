/*
 * Base for the app's dialogs. It keeps the context the dialog was built with and passes intents to
 * a shared static MessageManager. It also provides a helper that turns a view click into a
 * single-choice list filling an AutoCompleteTextView, and a listener class that forwards clicks to
 * onViewClick.
 */
package com.galrolix.bases;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.galrolix.financemanager.R;
import com.galrolix.utility.AlertUtil;
import com.galrolix.widget.HSDropdownItem;

import java.util.List;

public class BaseDialog extends Dialog{
    /**
     * Static and shared by every dialog; while it is null, sendMessage drops the intent.
     */
    public static MessageManager MSGManager = null;

    private final Context mParentContext;
    
    public BaseDialog(Context context) {
        super(context);
        mParentContext = context;
    }
    
    protected Context getParentContext() {
        return mParentContext;
    }
    
    protected void sendMessage(Intent msg) {
        if (MSGManager != null) 
            MSGManager.sendMessage(msg);
    }

    /**
     * Clicking sourceView opens a chooser titled select_item that lists each item's title. The
     * chosen title is written into targetView and its dropdown is closed. Call this after
     * setContentView, since the source view is found in the dialog's content.
     */
    protected void setOnSelectDataListener(int sourceView , final AutoCompleteTextView targetView, final List<HSDropdownItem> items){
        findViewById(sourceView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertUtil.showSingleChooseDialog(getContext(), R.string.select_item, items, new AlertUtil.SingleChooseDialogListener<HSDropdownItem>() {
                    @Override
                    public String getDisplayTitle(HSDropdownItem item) {
                        return item.title;
                    }

                    @Override
                    public void onSelectedItem(int selectedPositionId, HSDropdownItem item) {
                        targetView.setText(item.title);
                        targetView.dismissDropDown();
                    }
                });
            }
        });
    }
    
    public void onViewClick(View v) {
    
    }

    /**
     * Lets subclasses handle clicks from several views in one overridden onViewClick.
     */
    public class OnViewClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            onViewClick(v);
        }
    }

}
