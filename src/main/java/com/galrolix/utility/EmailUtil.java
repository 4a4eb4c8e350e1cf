/*
 * Builds a send intent carrying a subject and an HTML body converted to styled text, then opens
 * the system chooser. The file-path overload wraps the path in a file Uri and passes it to the Uri
 * overload, which attaches it when not null; the three-argument overload sends no attachment.
 */
package com.galrolix.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import java.io.File;

public class EmailUtil {
	private static final String TITLE_SENDING_BY = "Sending by?";
	public static void sendEmail(Context context, String attachmentFile, String subject, String htmlBody){
		
		Uri attachmentUri = Uri.fromFile(new File(attachmentFile));
		sendEmail(context, attachmentUri, subject, htmlBody);
	}
	
	public static void sendEmail(Context context, Uri attachmentUri, String subject, String htmlBody){
		Intent emailIntent = new Intent(Intent.ACTION_SEND); 
		 
		emailIntent.setType("text/html"); 
		// An empty recipient array leaves the address for the user to fill in.
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{}); 

		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlBody));

		if (attachmentUri != null){ 
			emailIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri); 
		}
		context.startActivity(Intent.createChooser(emailIntent, TITLE_SENDING_BY)); 
	}
	
	public static void sendEmail(Context context, String subject, String htmlBody){
		Intent emailIntent = new Intent(Intent.ACTION_SEND); 
		 
		emailIntent.setType("plain/text"); 
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{}); 

		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlBody));
	
		context.startActivity(Intent.createChooser(emailIntent, TITLE_SENDING_BY)); 
	}
	
	
}
