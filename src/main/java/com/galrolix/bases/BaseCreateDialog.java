/*
 * Builds a "create" dialog: a fixed frame with add and cancel buttons and a status text, into
 * which a caller-supplied layout is inflated as the body. Button clicks go to OnAddClicked and
 * OnCloseClicked, which subclasses override to validate and save. The turnOn helpers then report
 * progress or errors in text_status.
 */
package com.galrolix.bases;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrolix.financemanager.R;

public class BaseCreateDialog extends BaseDialog {
    /**
     * Any value of 0 or more is inflated as a layout resource; -1 leaves the frame without a body.
     */
    private int mCreateDialogID = -1;
    protected TextView mTextStatus;
    protected static final int NUMBER_CLICKED_TO_SHOW_FULL_SCREEN_AD = 4;

    public BaseCreateDialog(Context context, int createDialogID) {
        super(context);
        mCreateDialogID = createDialogID;

        // The frame must be set before findViewById can locate the container. The body is inflated
        // with no parent and then added to the container.
        setContentView(R.layout.base_create_dialog);

        if (mCreateDialogID >= 0) {
            LinearLayout container = (LinearLayout) findViewById(R.id.base_create_dialog_container_layout);
            View child = getLayoutInflater().inflate(mCreateDialogID, null);
            container.addView(child);
        }

        // Binding runs last, so text_status may come from either the frame or the inflated body.
        bindEvents();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void bindEvents() {
        Button close = (Button) findViewById(R.id.base_create_dialog_cancel);
        Button add = (Button) findViewById(R.id.base_create_dialog_add);
        mTextStatus = (TextView) findViewById(R.id.text_status);
        close.setOnClickListener(new OnClickCancelListener());
        add.setOnClickListener(new OnClickAddListener());
    }

    /**
     * Dismisses by default. An override that does not call this keeps the dialog open, for example
     * to show a validation message.
     */
    protected void OnAddClicked() {
        dismiss();
    }

    protected void OnCloseClicked() {
        // cancel rather than dismiss, so a registered cancel listener runs before the dialog is
        // dismissed.
        cancel();
    }

    protected void OnSaveClicked() {

    }

    private class OnClickCancelListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            OnCloseClicked();
        }
    }

    private class OnClickAddListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            OnAddClicked();
        }
    }

    protected void turnOnAddSuccessfully() {
        mTextStatus.setText(R.string.message_text_add_successfully);
    }

    /**
     * Appends ": " and the tail to the success text; a tail of "Rent" gives the message followed
     * by ": Rent".
     */
    protected void turnOnAddSuccessfully(String tail) {
        mTextStatus.setText(getContext().getString(R.string.message_text_add_successfully) + ": " + tail);
    }

    protected void turnOnAddFail() {
        mTextStatus.setText(R.string.message_text_add_fail);
    }

    protected void turnOnAdding() {
        mTextStatus.setText(R.string.message_text_adding);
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

    protected void clearStatusMessage() {
        mTextStatus.setText("");
    }

}
