/*
 * Carries a transaction report, with a total, a time, an account and a list of transactions,
 * across processes as a Parcel. writeToParcel and readFromParcel use the same field order, and
 * CREATOR rebuilds a report through the Parcel constructor.
 */
package com.galrolix.pdfplugin.database.schema.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TransactionReport implements Parcelable {
    public boolean addMoreRow;
    public String totalTitle;
    public String totalValue;
    public String time;
    public Account account;
    public ArrayList<Transaction> list;

    public TransactionReport() {
    }

    public TransactionReport(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        // The flag travels as a one-element boolean array, so the reader must supply an array of
        // exactly that length or readBooleanArray throws.
        boolean [] vals = new boolean[1];
        in.readBooleanArray(vals);
        addMoreRow = vals[0];

        time = in.readString();
        totalTitle = in.readString();
        totalValue = in.readString();

        // The class loaders of Account and Transaction let the Parcel find those classes when it
        // unpacks the nested objects.
        account = in.readParcelable(Account.class.getClassLoader());
        list = in.readArrayList(Transaction.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        boolean [] vals = { addMoreRow };
        dest.writeBooleanArray(vals);
        dest.writeString(time);
        dest.writeString(totalTitle);
        dest.writeString(totalValue);
        dest.writeParcelable(account, flags);
        dest.writeList(list);
    }

    public static final Parcelable.Creator<TransactionReport> CREATOR
            = new Parcelable.Creator<TransactionReport>() {
        public TransactionReport createFromParcel(Parcel in) {
            return new TransactionReport(in);
        }

        public TransactionReport[] newArray(int size) {
            return new TransactionReport[size];
        }
    };

}
