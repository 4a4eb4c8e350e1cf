/*
 * Static helpers that check text meant as a date or a nonzero amount, hand out one shared number
 * formatter, give a ListView a staggered fade-and-slide entry animation and test for an active
 * network; the methods do not call one another, and the formatter is the only shared state.
 */
package com.galrolix.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import java.sql.Date;
import java.text.DecimalFormat;

public class CommonUtil {
	/**
	 * Every caller gets this same instance, so it always prints two decimals and groups thousands,
	 * e.g. 1234.5 gives "1,234.50" in an English locale, and 0.5 gives ".50" because the '#'
	 * integer part needs no digit.
	 */
	private static DecimalFormat myCustDecFormatter = new DecimalFormat("#,###,###.00");
	
	public static boolean isValidDate(String sDate){
		boolean result = false;
		try{
			// A round trip: true only when the text equals the parsed date's own yyyy-mm-dd
			// rendering, so text that parses but renders differently, such as a month written
			// without its leading zero, is rejected.
			if (sDate.compareTo(Date.valueOf(sDate).toString())==0) {
				result = true;
			}
		}catch(java.lang.IllegalArgumentException e){
			//Not a valid date.
		}
		return result;
	}
	
	public static boolean isGreaterthanZero(String sNumber){
		boolean result = false;
		try{
			Double dAmount = Double.parseDouble(sNumber);
			// Any value other than zero counts, so "-3" also gives true.
			if (dAmount != 0.0) {
				result = true;
			}
		}catch(NumberFormatException e){
			//Not a number.
		}
		return result;
	}
	
	public static void setCascadeAnimation(ListView listView){
		//Fade in and slide down each list item
		        AnimationSet set = new AnimationSet(true);

		        Animation animation = new AlphaAnimation(0.0f, 1.0f);
		        animation.setDuration(200);
		        set.addAnimation(animation);

		        animation = new TranslateAnimation(
		            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
		            Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
		        );
		        animation.setDuration(100);
		        set.addAnimation(animation);

		        // The controller starts each row 0.5 of the set's duration after the row before;
		        // the set lasts as long as its longest part, 200 ms, so rows begin 100 ms apart.
		        LayoutAnimationController controller =
		            new LayoutAnimationController(set, 0.5f);
		        listView.setLayoutAnimation(controller);
	}
	
	public static DecimalFormat getDecimalFormater(){
		return myCustDecFormatter;
	}
	
	public static boolean hasInternetConnection(Context ctx){
		ConnectivityManager conMgr =  (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        //check for Internet status
        NetworkInfo nwInfo = conMgr.getActiveNetworkInfo();
		if (nwInfo != null && nwInfo.isAvailable() && nwInfo.isConnectedOrConnecting()) {
        	return true;
        } else {
        	Log.d("Internet","Internet Connection Not Present");
        	return false;
        }
	}
}
