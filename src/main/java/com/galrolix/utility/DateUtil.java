/*
 * Two calendar helpers built on yyyy-MM-dd text: the number of days in a given date's month, and
 * the current local time formatted as text.
 */
package com.galrolix.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {
	/**
	 * date format - yyyy-MM-dd
	 * @param date - 2011-01-01
	 * @return int - value of actual maximum day
	 */

	public static int getActualMaximumOfMonth(String date){
		int val = 31;

		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		try {
			calendar.setTime(dateFormat.parse(date));
			// E.g. "2011-02-10" gives 28; text that does not parse keeps the default of 31.
			val = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return val;
	}
	
	public static String getCurrentTime(){
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(calendar.getTime());
	}

}
