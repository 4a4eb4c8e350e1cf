/*
 * Dialog that shows an exception's message in a text field with a close button. showError builds
 * it, stores the exception, then shows it; the message is read in onCreate, which runs when the
 * dialog is first shown, so setError must come before show.
 */
package com.galrolix.bases;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galrolix.financemanager.R;

public class ErrorMsgDialog extends BaseDialog {
	private Exception mEx;

	public ErrorMsgDialog(Context context) {
		super(context);
		setContentView(R.layout.error_msg_dialog);
		setTitle(R.string.error_msg_dialog_title);
	}

	public void setError(Exception e) {
		this.mEx = e;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		EditText content = (EditText)findViewById(R.id.error_msg_dialog_content);
		// A null mEx fails here; a null message just leaves the field empty.
		content.setText(mEx.getMessage());
		Button close = (Button)findViewById(R.id.error_msg_dialog_close);
		close.setOnClickListener(new OnCloseClickListener());
		super.onCreate(savedInstanceState);
	}

	public class OnCloseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// cancel rather than dismiss, so any cancel listener set on the dialog also fires
			// before it closes.
			ErrorMsgDialog.this.cancel();
		}
		
	}

	public static void showError(Exception e, Context context) {
		ErrorMsgDialog errorDialog = new ErrorMsgDialog(context);
		errorDialog.setError(e);
		errorDialog.show();
	}
	public static void showError(String text, Context context) {
		// Wraps plain text in an Exception so both overloads share one display path.
		showError(new Exception(text), context);
	}
}
