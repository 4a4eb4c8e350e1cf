/*
 * Shows one formatted date as the only entry of a Spinner and replaces the usual dropdown with a
 * DatePickerDialog. Construction seeds year, month and day from the current calendar and renders
 * them through updateDisplay. A touch opens the dialog, and its listener stores the picked fields,
 * renders them again and tells an optional DateWatcher. The shown string lives in a one-element
 * array backing the adapter, so setDate and getText read and write that same slot.
 */
package com.galrolix.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateSpinner extends Spinner {

    /**
     * Built on the first touch and then reused, so later touches reopen the same dialog.
     */
    private DatePickerDialog mDatePickerDialog = null;
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Single slot shared with the adapter; writing index 0 and then calling notifyDataSetChanged
     * is how the shown text changes.
     */
    private String[] listDates = { "" };
    /**
     * Read on each updateDisplay, so a change affects only later renders.
     */
    public static String DATE_FORMAT = "yyyy-MM-dd";
    ArrayAdapter<CharSequence> adapter;
    private DateWatcher dateWatcher;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
    }

    public DateSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In a layout editor preview no adapter is made and nothing is rendered.
        if (!isInEditMode()) {
            initData();
        }
    }

    public DateSpinner(Context context) {
        super(context);
        if (!isInEditMode()) {
            initData();
        }
    }

    public DateSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initData();
        }
    }

    private void initData() {
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        // Calendar months are zero-based; the formatter later turns month index 0 into 01.
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        adapter = new ArrayAdapter<CharSequence>(getContext(),
                android.R.layout.simple_spinner_item, listDates);
        this.setAdapter(adapter);
        updateDisplay();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDatePickerDialog == null) {
            mDatePickerDialog = new DatePickerDialog(this.getContext(),
                    new OnWKDateSetListener(), mYear, mMonth, mDay);
        }
        mDatePickerDialog.show();
        // Returning false leaves the gesture unconsumed by this view.
        return false;
    }

    private void updateDisplay() {
        Calendar c = Calendar.getInstance();
        // Building the date from the stored fields keeps the shown text in step with what the
        // dialog last reported.
        c.set(mYear, mMonth, mDay);
        Date date = c.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
        listDates[0] = formatter.format(date);
        adapter.notifyDataSetChanged();
    }

    private class OnWKDateSetListener implements
            DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDisplay();
            // The watcher gets the newly formatted text, not the raw fields.
            if (dateWatcher != null) {
                dateWatcher.afterDateChanged(getText());
            }
        }

    }

    public String getText() {
        return listDates[0];
    }

    /**
     * Stores the raw string without parsing it, so mYear, mMonth, mDay and the dialog's start date
     * stay unchanged; null shows as empty.
     */
    public void setDate(String date) {
        if (date != null) {
            listDates[0] = date;
        } else {
            listDates[0] = "";
        }
        adapter.notifyDataSetChanged();
    }
    
    public void setDateWatcher(DateWatcher watcher) {
        this.dateWatcher = watcher;
    }
    
    public static interface DateWatcher {
        void afterDateChanged(String text);
    }
}
