package com.galrolix.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galrolix.financemanager.R;

public class AppUtil {
	
	public static String getApplicationName(Context ctx){
		String strAppName = ctx
		        .getString(R.string.app_name);
		return strAppName;
	}
	
	/**
	 * Falls back to "-.-" when the package lookup fails. A null versionName becomes the text
	 * "null" through the string concatenation.
	 */
	public static String getApplicationVersionName(Context ctx){
		String strVersionName = "-.-";
		try {
	        PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(
	        		ctx.getPackageName(), 0);
	
	        strVersionName = "" + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
        }
		return strVersionName;
	}

	/**
	 * Returns the word "Version" in the current locale.
	 * Returns "Version" if not found.
	 */
	public static String getVersionWord(Context ctx)
	{
		// Kept if the resource lookup throws. The null check below covers a null result too.
		String versionWord = "Version";
		try {
			versionWord = ctx.getString(R.string.version);
		}catch(Exception e){
			//Not Implemented in the resourece for this language
			//Use default Version
		}
		
		if(versionWord == null ){
			versionWord = "Version";
		}
		return versionWord;
	}

}
