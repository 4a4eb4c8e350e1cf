/*
 * Maps one receipt row between a database Cursor, plain fields and an Android Parcel in the same
 * way as Product: columns are found by their ReceiptSchema names, the Parcel holds six strings in
 * a fixed order, and CREATOR rebuilds instances through the private Parcel constructor.
 */
package com.galrolix.pdfplugin.database.schema.entry;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.galrolix.pdfplugin.database.schema.StoreSchema.ReceiptSchema;

public class Receipt implements Parcelable {
    public String ID;
    public String Name;
    public String Time;
    public String Address;
    public String ReceiptImageURL;
    public String LocalReceiptImageFile;
    /**
     * Filled by both public constructors but not parceled, so a Receipt rebuilt by CREATOR has
     * ReceiptImage null.
     */
    public byte[] ReceiptImage;


    public Receipt(String mID, String mName, String mTime, String mAddress, String mReceiptImageURL,
                   String mLocalReceiptImageFile, byte[] mReceiptImage) {


        ID = mID;
        Name = mName;
        Time = mTime;
        Address = mAddress;
        ReceiptImageURL = mReceiptImageURL;
        LocalReceiptImageFile = mLocalReceiptImageFile;
        ReceiptImage = mReceiptImage;
    }

    /**
     * Reads the cursor's current row by column name; the cursor must already be positioned on a
     * row.
     */
    public Receipt(Cursor cur) {
        ID = cur.getString(cur.getColumnIndex(ReceiptSchema.ID));
        Name = cur.getString(cur.getColumnIndex(ReceiptSchema.Name));
        Time = cur.getString(cur.getColumnIndex(ReceiptSchema.Time));
        Address = cur.getString(cur.getColumnIndex(ReceiptSchema.Address));
        ReceiptImageURL = cur.getString(cur.getColumnIndex(ReceiptSchema.ReceiptImageURL));
        LocalReceiptImageFile = cur.getString(cur.getColumnIndex(ReceiptSchema.LocalReceiptImageFile));

        ReceiptImage = cur.getBlob(cur.getColumnIndex(ReceiptSchema.ReceiptImage));
    }

    @Override
    public String toString() {
        return Name + "\n" + Time + "\n" + Address;

    }


    /**
     * Orders the text as Name, Address, Time, unlike toString's Name, Time, Address; for example
     * Store, Main St and 10:00 give STORE\nMAIN ST\n10:00, and a null field becomes NULL.
     */
    public String createSearchContent() {
        String str;
        String key = "%s\n%s\n%s";

        str = String.format(key, Name, Address, Time);

        return str.toUpperCase();
    }

    /****** Parcelable code below *****/
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(ID);
        out.writeString(Name);
        out.writeString(Time);
        out.writeString(Address);
        out.writeString(ReceiptImageURL);
        out.writeString(LocalReceiptImageFile);

    }

    public static final Parcelable.Creator<Receipt> CREATOR
            = new Parcelable.Creator<Receipt>() {
        public Receipt createFromParcel(Parcel in) {
            return new Receipt(in);
        }

        public Receipt[] newArray(int size) {
            return new Receipt[size];
        }
    };

    private Receipt(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads ID through LocalReceiptImageFile in the order writeToParcel writes them, so the two
     * methods must change together.
     */
    public void readFromParcel(Parcel in) {
        ID = in.readString();
        Name = in.readString();
        Time = in.readString();
        Address = in.readString();
        ReceiptImageURL = in.readString();
        LocalReceiptImageFile = in.readString();
    }

}
