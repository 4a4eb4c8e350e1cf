/*
 * Carries one report row (id, date, category, comment, transactor and amount), all as text, and
 * can be passed between components as a Parcelable. The amount is kept as a string, so no number
 * formatting or parsing happens here.
 */
package com.galrolix.pdfplugin.database.schema.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of a transaction report, a representative for a class in java
 */
public class Transaction implements Parcelable {
    public String ID;
    public String date;
    public String category;
    public String comment;
    public String transactor;
    public String amount;

    public Transaction() {
    }

    /****** Parcelable code below *****/
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The six fields are written in a fixed order that the private constructor reads back in
        // the same order; a field that is added or moved must change both places.
        out.writeString(ID);
        out.writeString(date);
        out.writeString(category);
        out.writeString(comment);
        out.writeString(transactor);
        out.writeString(amount);
    }

    public static final Parcelable.Creator<Transaction> CREATOR
            = new Parcelable.Creator<Transaction>() {
        public Transaction createFromParcel(Parcel in) {
            return new Transaction(in);
        }

        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };

    private Transaction(Parcel in) {
        ID = in.readString();
        date = in.readString();
        category = in.readString();
        comment = in.readString();
        transactor = in.readString();
        amount = in.readString();
    }
}
