/*
 * Holds a plain code and display title pair, with a comparator that orders items by title
 * regardless of case.
 */
package com.galrolix.widget;

import java.util.Comparator;

public class HSDropdownItem {

    public String code;
    public String title;

    public HSDropdownItem() {

    }

    public HSDropdownItem(String code, String title) {
        this.code = code;
        this.title = title;
    }

    public static class HSDropdownItemComparator implements Comparator<HSDropdownItem> {
        @Override
        public int compare(HSDropdownItem lhs, HSDropdownItem rhs) {
            String val1 = lhs.title;
            String val2 = rhs.title;
            if (val1 == null) {
                val1 = "";
            } else {
                val1 = val1.toUpperCase();
            }
            if (val2 == null) {
                val2 = "";
            } else {
                val2 = val2.toUpperCase();
            }

            // Null titles compare as empty and so sort before any non-empty title; "bank" and
            // "Cash" compare as "BANK" and "CASH", so "bank" comes first.
            return val1.compareTo(val2);
        }
    }
}
