/*
 * A dialog that asks for a master password with OK and Cancel buttons. Each button dismisses the
 * dialog and then calls its stored listener: Cancel the cancel listener, OK the dismiss listener.
 * The overridden setters only store listeners in fields. The typed text is read through
 * getMasterPassword, which looks up the field on every call.
 */
package com.galrolix.module.syndata;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galrolix.financemanager.R;

public class InputMasterPasswordDialog extends Dialog {

	DialogInterface.OnCancelListener mCancelListener;
	DialogInterface.OnDismissListener mDismissListener;

	public InputMasterPasswordDialog(Context context) {
		super(context);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.security_check);
		setContentView(R.layout.input_master_password_for_restore);

		// Buttons
		Button button;

		button = (Button) findViewById(R.id.buttonCancel);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismissing first and then notifying means the listener runs with the dialog
				// already closed.
				dismiss();
				if (mCancelListener != null) {
					mCancelListener.onCancel(InputMasterPasswordDialog.this);
				}
			}
		});

		button = (Button) findViewById(R.id.buttonOk);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				if (mDismissListener != null)
					mDismissListener.onDismiss(InputMasterPasswordDialog.this);
			}
		});
	}

	@Override
	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		// The listener is not passed to super, so a cancel by the back key or an outside touch
		// never reaches it; only the Cancel button calls it.
		mCancelListener = listener;
	}

	/**
	 * Sets the listener to be invoked when the OK button is clicked.
	 * 
	 * @param listener
	 *            the {@link OnDismissListener} to use.
	 */
	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		// Likewise, dismissals other than the OK button do not call this listener.
		mDismissListener = listener;
	}

	public String getMasterPassword() {
		// The field exists only after onCreate has set the content view, so the dialog must have
		// been shown before this is called.
		EditText editText = (EditText) findViewById(R.id.editTextPassword);
		String pass = editText.getText().toString();
		return pass;
	}

}
