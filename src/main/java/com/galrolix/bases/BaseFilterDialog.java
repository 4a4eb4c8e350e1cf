/*
 * Builds a filter dialog: a titled frame with close and filter buttons and a status text, into
 * which a caller-supplied layout is inflated. Close cancels the dialog and filter dismisses it by
 * default. Subclasses override OnFilterClicked to apply their criteria, and they use the status
 * helpers to report an invalid date or clear the message.
 */
package com.galrolix.bases;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrolix.financemanager.R;

public class BaseFilterDialog extends BaseDialog {
    /**
     * -1 means no body layout; any id of 0 or more is inflated into the container.
     */
    private int mFilterDialogID = -1;
    protected TextView mTextStatus;
    
    public BaseFilterDialog(Context context, int FilterDialogID) {
        super(context);
        mFilterDialogID = FilterDialogID;
        
        // The content view and title are set before the container is looked up, because
        // findViewById needs the content.
        setContentView(R.layout.base_filter_dialog);
        setTitle(R.string.base_filter_dialog_title);
        
        if (mFilterDialogID >= 0) {
            LinearLayout container = (LinearLayout) findViewById(R.id.base_filter_dialog_container_layout);
            View child = getLayoutInflater().inflate(mFilterDialogID, null);
            container.addView(child);
        }
        
        // Buttons and text_status are bound after the body is added, so they may come from either
        // the frame or the body.
        bindEvents();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    private void bindEvents() {
        Button close = (Button) findViewById(R.id.base_filter_dialog_close);
        Button filter = (Button) findViewById(R.id.base_filter_dialog_filter);
        mTextStatus = (TextView) findViewById(R.id.text_status);
        close.setOnClickListener(new OnClickCloseListener());
        filter.setOnClickListener(new OnClickFilterListener());
    }
    
    protected void OnCloseClicked() {
        // Uses cancel, so any cancel listener fires as well as the dismiss listener.
        cancel();
    }
    
    protected void OnFilterClicked() {
        // Default closes the dialog; an override that skips this keeps it open to show an error.
        dismiss();
    }
    
    private class OnClickCloseListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            OnCloseClicked();
        }
    }
    
    private class OnClickFilterListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            OnFilterClicked();
        }
    }

    protected void turnOnInvalidDate() {
        mTextStatus.setText(R.string.invalid_date);
    }

    /**
     * Empties the status text, for example after a corrected date passes validation.
     */
    protected void ClearStatus() {
        mTextStatus.setText("");
    }
}
