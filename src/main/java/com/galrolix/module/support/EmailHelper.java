/*
 * Static helpers that build email ACTION_SEND intents. sendFeeback sends a plain-text message to a
 * fixed address. share sends an HTML message with no recipients, filled in from string resources.
 * The first two methods only gather the fields; sendToRecipients and sendEmailInHTML fill the
 * intent and start it for a result from the given activity.
 */
package com.galrolix.module.support;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;

import com.galrolix.financemanager.R;
import com.galrolix.utility.AppUtil;

public class EmailHelper {

	public static void sendFeeback(Activity parent) {

		String[] recipients = new String[] { "feedback@app-support.example" };
		String subject = String.format("Feedback for %s %s", AppUtil.getApplicationName(parent),
				AppUtil.getApplicationVersionName(parent));
		// The two leading newlines leave blank room above the signature for the user's own text.
		String message = String.format("\n\nSent from %s on Android", AppUtil.getApplicationName(parent));
		sendToRecipients(parent, recipients, subject, message);
	}

	public static void share(Activity parent) {
		// The empty recipient array leaves the To field for the user to fill in.
		String[] recipients = new String[] {};
		// Unlike the send methods, share calls parent straight away, so it needs a non-null
		// activity.
		String subject = String.format(parent.getString(R.string.share_subject), AppUtil.getApplicationName(parent));
		String appName = AppUtil.getApplicationName(parent);
		String org = parent.getPackageName();
		String version = AppUtil.getApplicationVersionName(parent);
		// share_content receives four arguments in order: the app name, the package name twice
		// (once as org), and "name version".
		String message = String.format(parent.getString(R.string.share_content), appName, parent.getPackageName(), org,
				(appName + " " + version));
		sendEmailInHTML(parent, recipients, subject, message);
	}

	public static void sendToRecipients(Activity parent, String[] recipients, String subject, String message) {

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, message);

		if (parent != null)
			parent.startActivityForResult(emailIntent, 0);
	}

	public static void sendEmailInHTML(Activity parent, String[] recipients, String subject, String htmlMessage) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// Html.fromHtml turns the markup into styled text, so the extra carries formatting rather
		// than raw tags.
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlMessage));

		if (parent != null)
			parent.startActivityForResult(emailIntent, 0);
	}
}
