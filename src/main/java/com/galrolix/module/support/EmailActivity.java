/*
 * Opens a feedback email composer as soon as the activity is created. sendFeeback builds the
 * recipient list, a subject from the app name and version name, and a one-line signature.
 * sendToRecipients puts these into a plain-text ACTION_SEND intent and starts it for a result.
 */
package com.galrolix.module.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galrolix.bases.BaseActivity;
import com.galrolix.utility.AppUtil;

public class EmailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sendFeeback(EmailActivity.this);
	}

	public static void sendFeeback(Activity parent) {

		String[] recipients = new String[] { "feedback@app-support.example" };
		// With the app name and version name filled in, the subject reads "Feedback for <name>
		// <version>".
		String subject = String.format("Feedback for %s %s", AppUtil.getApplicationName(parent),
				AppUtil.getApplicationVersionName(parent));
		String message = String.format("Sent from %s on Android", AppUtil.getApplicationName(parent));
		sendToRecipients(parent, recipients, subject, message);
	}

	public static void sendToRecipients(Activity parent, String[] recipients, String subject, String message) {

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, message);

		// With a null parent the intent is built but nothing is started.
		if (parent != null)
			parent.startActivityForResult(emailIntent, 0);
	}
}
