/*
 * Modal yes/no confirmation built on BaseDialog: initData fills the title, sentence and content
 * text from the confirm_dialog layout and attaches one shared listener to both buttons. Either
 * button dismisses the dialog, and only the yes button then calls the caller's listener with the
 * clicked view. The static helpers build and show a dialog in one call, either for deletes with a
 * fixed sentence or for a custom sentence with no content text.
 */
package com.galrolix.bases;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrolix.financemanager.R;

public class ConfirmDialog extends BaseDialog {

	View.OnClickListener mClick;

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	private class OnButtonClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			ConfirmDialog.this.dismiss();
			// Dismiss comes first, so the caller's listener runs after the dialog is closed; a no
			// click never reaches it.
			if(v.getId() == R.id.yes)
				mClick.onClick(v);
		}
	}
	
	/**
	 * @param content 
	 * @param listener
	 * @param context
	 */
	private ConfirmDialog(String content, View.OnClickListener listener, Context context) {
		super(context);
		initData(context.getString(R.string.string_delete_confirm), content, listener, context);
	}
	
	public ConfirmDialog(String sentence, String contentText,
			View.OnClickListener listener, Context context) {
		super(context);
		initData(sentence, contentText, listener, context);
	}
	
	private void initData(String sentence, String contentText, View.OnClickListener listener, Context context){
		mClick = listener;
		setTitle(R.string.confirm_dialog_title);
		// The content view must be set before the findViewById calls below, which would otherwise
		// return null.
		setContentView(R.layout.confirm_dialog);
		TextView confirmSentence = (TextView)findViewById(R.id.confirm_sentence);
		TextView content = (TextView)findViewById(R.id.content);
		
		confirmSentence.setText(sentence);
		content.setText(contentText);
		Button yes = (Button)findViewById(R.id.yes);
		Button no = (Button)findViewById(R.id.no);
		
		View.OnClickListener myClick = new OnButtonClickListener();
		yes.setOnClickListener(myClick);
		no.setOnClickListener(myClick);
	}

	public static void confirmYesToDelete(String content, View.OnClickListener listener, Context context){
		ConfirmDialog dlg = new ConfirmDialog(context.getString(R.string.string_delete_confirm), content, listener, context);
		dlg.show();
	}
	
	public static void confirmYes(String confirmContent, View.OnClickListener listener, Context ctx) {
		// The confirm text goes in the sentence slot and the content field gets null text.
		ConfirmDialog dlg = new ConfirmDialog(confirmContent, null, listener, ctx);
		dlg.show();
	}
}
