/*
 * On any focus change, gained or lost, the text is trimmed and parsed strictly as yyyy-MM-dd. A
 * valid date is written back in that canonical form. Anything else, such as empty text or a month
 * of 13, is replaced with today's date.
 */
package com.galrolix.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import java.text.SimpleDateFormat;

public class EditDate extends EditText {

	public EditDate(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		java.sql.Date curDate = new java.sql.Date(System.currentTimeMillis()) ;
		 try {
			 String date = getText().toString().trim();
			 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			 sdf.setLenient(false);
			 sdf.parse(date);
			 java.sql.Date newDate = new java.sql.Date(sdf.parse(date).getTime());
			 setText(newDate.toString());
		 } catch(Exception ex) {
			 setText(curDate.toString());
		 }
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}
	
	
}
