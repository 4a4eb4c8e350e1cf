/*
 * Builds an edit dialog: a frame with close and update buttons and a status text, with a
 * caller-supplied layout inflated as the body. mKeyID identifies the record being edited and is
 * set through setKeyID before use. Update dismisses and close cancels by default. Subclasses
 * override OnUpdateClicked to save and use the turnOn helpers to report progress, success or
 * validation errors.
 */
package com.galrolix.bases;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrolix.financemanager.R;

public class BaseModifyDialog extends BaseDialog {
    private int mModifyDialogID = -1;
    /**
     * Stays -1 until setKeyID is called, so getKeyID returns -1 when no record was assigned.
     */
    protected long mKeyID = -1;

    protected TextView mTextStatus;
    
    public BaseModifyDialog(Context context, int modifyDialogID) {
        super(context);
        mModifyDialogID = modifyDialogID;

        setContentView(R.layout.base_modify_dialog);

        // Body layouts with an id of 0 or more are inflated and appended after the frame is set;
        // -1 leaves only the frame.
        if (mModifyDialogID >= 0) {
            LinearLayout container = (LinearLayout) findViewById(R.id.base_modify_dialog_container_layout);
            View child = getLayoutInflater().inflate(mModifyDialogID, null);
            container.addView(child);
        }        

        // Bound after inflation so text_status and the buttons can be found in the frame or in the
        // body.
        bindEvents();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    
    private void bindEvents() {
        Button close = (Button) findViewById(R.id.base_modify_dialog_close);
        Button update = (Button) findViewById(R.id.base_modify_dialog_update);
        mTextStatus = (TextView) findViewById(R.id.text_status);
        close.setOnClickListener(new OnClickCancelListener());
        update.setOnClickListener(new OnClickSaveListener());
    }
    
    /**
     * Dismisses by default; an override that does not call this keeps the dialog open after a
     * failed update.
     */
    protected void OnUpdateClicked() {
        dismiss();
    }
    
    protected void OnCloseClicked() {
        // cancel triggers any cancel listener and then dismisses, unlike the update path.
        cancel();
    }
    
    private class OnClickCancelListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            OnCloseClicked();
        }
    }
    
    private class OnClickSaveListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            OnUpdateClicked();
        }
    }

    public long getKeyID() {
        return mKeyID;
    }

    public void setKeyID(long keyID) {
        this.mKeyID = keyID;
    }

    protected void turnOnUpdateSuccessfully() {
        mTextStatus.setText(R.string.message_text_update_successfully);
    }

    protected void turnOnUpdateFail() {
        mTextStatus.setText(R.string.message_text_update_fail);
    }

    protected void turnOnUpdating() {
        mTextStatus.setText(R.string.message_text_updating);
    }

    protected void turnOnInvalidAmount() {
        mTextStatus.setText(R.string.invalid_amount);
    }

    protected void turnOnInvalidDate() {
        mTextStatus.setText(R.string.invalid_date);
    }

    protected void turnOnnameisnotnull() {
        mTextStatus.setText(R.string.name_is_not_null);
    }

    /**
     * Resets the status text to empty, for example before a new update attempt.
     */
    protected void clearStatusMessage() {
        mTextStatus.setText("");
    }
}
