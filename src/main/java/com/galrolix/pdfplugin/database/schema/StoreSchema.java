/*
 * Holds the table and column name strings that the entry classes pass to Cursor.getColumnIndex,
 * one nested class per table, each with a TABLE_NAME and its column names. The nested classes only
 * add static constants, so code uses their members directly and never needs an instance.
 */
package com.galrolix.pdfplugin.database.schema;

/**
 * Database schema
 *
 */

public class StoreSchema {


    /**
     * Receipt(Cursor) reads every column named here except ReceiptSearchContent; a changed value
     * must still match the column name in the query result, or the lookup finds no column.
     */
    public static class  ReceiptSchema extends StoreSchema {
        /**
         * TABLE_NAME is the table name; the other constants here are column names within that
         * table.
         */
        public static final String TABLE_NAME = "Receipt";

        public static final String ID = "ID";
        public static final String Name = "Name";
        public static final String Time = "Time";
        public static final String Address = "Address";
        public static final String ReceiptImageURL = "ReceiptImageURL";
        public static final String LocalReceiptImageFile = "LocalReceiptImageFile";
        public static final String ReceiptImage = "ReceiptImage";
        public static final String ReceiptSearchContent = "ReceiptSearchContent";

    }



    /**
     * Product(Cursor) reads every column named here except ProductSearchContent, so changing one
     * of these strings changes which column that constructor reads.
     */
    public static class ProductSchema extends StoreSchema {
        public static final String TABLE_NAME = "Product";

        public static final String ID = "ID";
        public static final String Name = "Name";
        public static final String Title = "Title";
        public static final String Description = "Description";
        public static final String Price = "Price";
        public static final String ImageURL = "ImageURL";
        public static final String LocalImageFile = "LocalImageFile";
        public static final String Image = "Image";
        public static final String ProductSearchContent = "ProductSearchContent";

        public static final String ReceiptID = "ReceiptID";
    }

    public static class AccountSchema extends StoreSchema {

        public static final String TABLE_NAME = "amount";

        public static final String ID = "ID";
        public static final String Name = "Name";
        public static final String Phone = "Phone";
        public static final String Email = "Email";
        public static final String Address = "Address";
    }

    public static class TransactionSchema extends StoreSchema {

        public static final String TABLE_NAME = "Transaction";

        public static final String ID = "ID";
        public static final String Date = "date";
        public static final String Category = "category"; // group of transactions grouped by category
        public static final String Comment = "comment"; // comment when adding transactions
        public static final String Transactor = "transactor"; // who participated in transaction
        public static final String Account = "amount"; // who/amount participated in transaction
    }

}
