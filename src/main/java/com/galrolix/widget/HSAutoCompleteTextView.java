/*
 * Only the two-argument constructor, the one Android uses when inflating from XML attributes, sets
 * the hint from a string resource; the other two set no hint.
 */
package com.galrolix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.galrolix.financemanager.R;

public class HSAutoCompleteTextView extends AutoCompleteTextView {

    public HSAutoCompleteTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public HSAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setHint(R.string.type_start_star_to_display_all);
    }

    public HSAutoCompleteTextView(Context context) {
        super(context);
    }

}
