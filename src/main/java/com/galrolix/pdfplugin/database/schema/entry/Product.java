/*
 * Maps one product row between a database Cursor, plain Java fields and an Android Parcel. A
 * Product is built either from explicit values or from the cursor's current row, with each column
 * found by its ProductSchema name. The Parcel methods write and read eight strings in one fixed
 * order, and CREATOR rebuilds an instance through the private Parcel constructor;
 * createSearchContent and toString join several fields into newline-separated text.
 */
package com.galrolix.pdfplugin.database.schema.entry;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.galrolix.pdfplugin.database.schema.StoreSchema.ProductSchema;

/**
 * One row in Product table, a representative for a class in java
 */
public class Product implements Parcelable {
    public String ID;
    public String Name;
    public String Title;
    public String Description;
    public String Price;
    public String ImageURL;
    public String LocalImageFile;
    /**
     * Set by both public constructors but not written by writeToParcel, so a Product rebuilt from
     * a Parcel has Image null.
     */
    public byte[] Image;
    public String ReceiptID;



    public Product(String mID, String mName, String mTitle, String mDescription, String mPrice,
                   String mImageURL, String mLocalImageFile, byte[] mImage, String mReceiptID) {


        ID = mID;
        Name = mName;
        Title = mTitle;
        Description = mDescription;
        Price = mPrice;
        ImageURL = mImageURL;
        LocalImageFile = mLocalImageFile;
        Image = mImage;
        ReceiptID = mReceiptID;

    }

    /**
     * Reads the cursor's current row, so the caller must first move the cursor onto a row; each
     * column is found by name, so column order in the query does not matter.
     */
    public Product(Cursor cur) {
        // the index passed should be careful
        ID = cur.getString(cur.getColumnIndex(ProductSchema.ID));
        Name = cur.getString(cur.getColumnIndex(ProductSchema.Name));
        Title = cur.getString(cur.getColumnIndex(ProductSchema.Title));
        Description = cur.getString(cur.getColumnIndex(ProductSchema.Description));
        Price = cur.getString(cur.getColumnIndex(ProductSchema.Price));

        ImageURL = cur.getString(cur.getColumnIndex(ProductSchema.ImageURL));
        LocalImageFile = cur.getString(cur.getColumnIndex(ProductSchema.LocalImageFile));

        Image = cur.getBlob(cur.getColumnIndex(ProductSchema.Image));

        ReceiptID = cur.getString(cur.getColumnIndex(ProductSchema.ReceiptID));
    }

    @Override
    public String toString() {
        return Name + "\n" + Price + "\n" + Title + "\n" + Description;
    }


    /**
     * Joins Name, Title, Description and Price with newlines and upper-cases the result; for
     * example Milk, Dairy, 1L and 2.50 give MILK\nDAIRY\n1L\n2.50, and a null field appears as
     * NULL.
     */
    public String createSearchContent() {
        String str;
        String key = "%s\n%s\n%s\n%s";
        str = String.format(key, Name, Title, Description, Price);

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
        out.writeString(Title);
        out.writeString(Description);
        out.writeString(Price);
        out.writeString(ImageURL);
        out.writeString(LocalImageFile);
        out.writeString(ReceiptID);
    }

    public static final Parcelable.Creator<Product> CREATOR
            = new Parcelable.Creator<Product>() {
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    private Product(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Must read in the same order that writeToParcel writes, from ID through ReceiptID; reordering
     * either side shifts every later field into the wrong member.
     */
    public void readFromParcel(Parcel in) {
        ID = in.readString();
        Name = in.readString();
        Title = in.readString();
        Description = in.readString();
        Price = in.readString();
        ImageURL = in.readString();
        LocalImageFile = in.readString();
        ReceiptID = in.readString();
    }

}
