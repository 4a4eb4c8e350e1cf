/*
 * Carries an account's name, phone, email and address as text, and can be passed between
 * components as a Parcelable.
 */
package com.galrolix.pdfplugin.database.schema.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The account a transaction report is made for, a representative for a class in java
 */
public class Account implements Parcelable {
    public String Name;
    public String Phone;
    public String Email;
    public String Address;

    public Account() {
    }

    /****** Parcelable code below *****/
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order Name, Phone, Email, Address must match the reads in the private
        // constructor, since a Parcel returns strings by position, not by name.
        out.writeString(Name);
        out.writeString(Phone);
        out.writeString(Email);
        out.writeString(Address);
    }

    /**
     * Android finds this field by name to rebuild Account objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Account> CREATOR
            = new Parcelable.Creator<Account>() {
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    private Account(Parcel in) {
        Name = in.readString();
        Phone = in.readString();
        Email = in.readString();
        Address = in.readString();
    }
}
