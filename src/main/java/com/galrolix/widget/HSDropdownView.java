/*
 * A Spinner whose tap opens an AlertDialog of single-choice rows built from a Vector of
 * HSDropdownItem, instead of the usual dropdown. The shown text sits in a one-element array
 * backing the adapter. Choosing takes two steps: a row click only records a pending index, and OK
 * commits it, copies that item's title into the shown text and notifies an optional ValueWatcher.
 * Cancel leaves the committed choice alone. showPopup does nothing until setDropdownData has
 * supplied a non-empty list.
 */
package com.galrolix.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.galrolix.financemanager.R;

import java.util.Vector;

public class HSDropdownView extends Spinner {

    /**
     * Markers around a code placed inside a title, as in "Cash `C01~"; getCodeFromVal pulls the
     * code out and getTitleFromVal turns the markers into parentheses.
     */
    public static final String BEGIN_STRING_OF_CODE = " `";
    public static final String END_STRING_OF_CODE = "~";

    private String mTitle = "Please choose ";
    private String[] mTexts = { "" };

    ArrayAdapter<CharSequence> mAdapter;

    private AlertDialog.Builder builder;
    private String[] data;
    private Vector<HSDropdownItem> mValues;
    /**
     * Index of the committed choice in mValues, -1 while nothing is chosen; mTempSelectedIndex
     * holds the choice pending in an open dialog.
     */
    private int mCurrentSelectedItem = -1;
    private int mTempSelectedIndex = -1;
    private OnItemClickListener onItemClickListener;
    private ValueWatcher mValueWatcher;
    private String selectedCode = "";


    public HSDropdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData();
    }

    public HSDropdownView(Context context) {
        super(context);
        initData();
    }

    public HSDropdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    private void initData() {
        mAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, mTexts);
        this.setAdapter(mAdapter);
        updateDisplay();
    }

    private void updateDisplay() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        showPopup();
        return false;
    }

    public void showPopup() {
        // The builder, its listeners and the row labels in data are made once, from the list and
        // title present at the first popup with data; later setDropdownData or setTitle calls do
        // not change them.
        if (builder == null && mValues != null && mValues.size() > 0) {
            builder = new AlertDialog.Builder(getContext());
            builder.setTitle(mTitle);
            builder.setPositiveButton(getContext().getString(R.string.ok),
                    new OnOkClickListener());
            builder.setNegativeButton(getContext().getString(R.string.cancel),
                    new OnCancelClickListener());

            onItemClickListener = new OnItemClickListener();
            data = new String[mValues.size()];

            int i = 0;
            for (HSDropdownItem val: mValues) {
                // Dialog rows show titles with the markers replaced, while the committed text
                // keeps the raw title.
                data[i] = getTitleFromVal(val.title);
                i++;
            }
        }

        if (builder != null) {
            // A choice left pending by a cancelled popup is dropped.
            mTempSelectedIndex = mCurrentSelectedItem;
            // Preselects the committed row; -1 shows no row checked.
            builder.setSingleChoiceItems(data, mCurrentSelectedItem,
                    onItemClickListener);
            builder.show();
        }
    }

    protected String getCodeFromVal(String val) {
        String code = val;
        // Only values ending in the end marker are split: "Cash `C01~" splits on " `" into "Cash"
        // and "C01~", and dropping "~" leaves "C01". Other values come back whole.
        if (val.endsWith(END_STRING_OF_CODE)) {
            code = val.split(BEGIN_STRING_OF_CODE)[1].replace(END_STRING_OF_CODE, "");
        }
        return code;
    }

    private String getTitleFromVal(String val) {
        String title = val == null ? "" : val;
        // Null becomes empty; "Cash `C01~" becomes "Cash (C01)", keeping the space before the
        // backtick.
        return title.replace('`', '(').replace('~', ')');
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Only stores the text and does not notify the adapter, so the view refreshes on the next
     * updateDisplay, which setSelectedItem runs.
     */
    public void setText(String text) {
        if (text != null) {
            mTexts[0] = text;
        } else {
            mTexts[0] = "";
        }
    }

    public String getText() {
        return mTexts[0];
    }

    public void setDropdownData(Vector<HSDropdownItem> data) {
        mValues = data;
    }

    public void setValueWatcher(ValueWatcher watcher) {
        this.mValueWatcher = watcher;
    }

    public void setSelectedItem(String code) {
        this.selectedCode = code;
        // Finds the first item whose code equals the given one and makes it both committed and
        // pending; if none matches, index and text stay as they were. A null code clears the text
        // but keeps the current index.
        if (selectedCode != null) {
            int i = 0;
            for (HSDropdownItem item: mValues) {
                if (selectedCode.equals(item.code)) {
                    mCurrentSelectedItem = i;
                    mTempSelectedIndex = mCurrentSelectedItem;
                    setText(item.title);
                    break;
                } else {
                    i++;
                }
            }
        } else {
            setText("");
        }
        updateDisplay();
    }

    @Override
    public HSDropdownItem getSelectedItem() {
        HSDropdownItem ret = null;
        // Returns null while nothing is committed or when the index lies outside the current list.
        if (mCurrentSelectedItem >= 0 && mCurrentSelectedItem < mValues.size()) {
            ret = mValues.get(mCurrentSelectedItem);
        }
        return ret;
    }

    private class OnOkClickListener implements android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            // Committing only on a change means pressing OK on the already committed row fires no
            // watcher call; with nothing picked, both indexes stay -1 and nothing happens.
            if (mCurrentSelectedItem != mTempSelectedIndex) {
                mCurrentSelectedItem = mTempSelectedIndex;
                mTexts[0] = mValues.get(mCurrentSelectedItem).title;
                updateDisplay();

                if (mValueWatcher != null) {
                    mValueWatcher.afterValueChanged(mValues.get(mCurrentSelectedItem));
                }
            }
            dialog.dismiss();
        }
    }

    private class OnCancelClickListener implements
            android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
        }
    }

    private class OnItemClickListener implements android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int item) {
            // Records the row only as pending; nothing is committed until OK.
            mTempSelectedIndex = item;
        }
    }

    public static interface ValueWatcher {
        void afterValueChanged(HSDropdownItem value);
    }
}
