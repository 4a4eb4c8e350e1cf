package com.galrolix.bases;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class GalrolixActivityManager {

	/**
	 * Starts the target Activity, copying the flags and extras of data
	 * into the new Intent when data is given.
	 * 
	 * @param context
	 * @param targetActivity
	 * @param data
	 */
	public static void showActivity(Context context, Class<?> targetActivity,
			Intent data) {
		// Only flags and extras are copied from data; its action, data URI and component are not.
		Intent intent = new Intent(context, targetActivity);
		if (data != null) {
			intent.addFlags(data.getFlags());
			intent.putExtras(data);
		}
		context.startActivity(intent);
	}

	public static void showActivityForResult(Activity context,
			Class<?> targetActivity, Intent data) {
		Intent intent = new Intent(context, targetActivity);
		if (data != null) {
			intent.addFlags(data.getFlags());
			intent.putExtras(data);
		}
		// The request code is always 0, so callers cannot tell results from different targets
		// apart by code.
		context.startActivityForResult(intent, 0);
	}
}
