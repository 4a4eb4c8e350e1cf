package com.galrolix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

public class TransactionDataProvider extends BaseDataProvider {
	
	/**
	 * The square brackets quote the name, since TRANSACTION is an SQL keyword. Every statement
	 * built from this constant uses the quoted form.
	 */
	private static final String DATABASE_TABLE 			= "[Transaction]";
	private static final String DATABASE_VIEW_TABLE		= "View_Transaction";

	public static final String KEY_TRANID 		= "_id";
	public static final String KEY_DATE			= "Date";
	public static final String KEY_ACCTID 		= "AcctID";
	public static final String KEY_COMMENT		= "Comment";
	public static final String KEY_AMOUNT 		= "Amount";
	public static final String KEY_REAL_AMOUNT_VAL 		= "RealAmountVal"; 
	public static final String KEY_TRAN_TYPEID	= "TranTypeID";
	public static final String KEY_PERSONID 	= "PersonID";
	public static final String KEY_CATID		= "CatID";
	public static final String KEY_TRANSACTOR_NAME		= "TransactorName";
	public static final String KEY_CATEGORY_NAME		= "CategoryName";
	public static final String KEY_CATEGORY_FULL_NAME		= "CategoryFullName";
	
	public static final String KEY_DATE2 		= "Date2";
	public static final String KEY_TRAN_TYPEID2	= "TranTypeID2" ;

	public static final String WITHDRAWAL = "1";
	public static final String DEPOSIT = "2";
	
	/**
	 * Column list for the base class. RealAmountVal, TransactorName, CategoryName and
	 * CategoryFullName are listed although create and update never write them.
	 */
	private static final String [] FIELDS = new String[] {
			KEY_TRANID, 
			KEY_DATE, 
			KEY_ACCTID, 
			KEY_AMOUNT, 
			KEY_REAL_AMOUNT_VAL, 
			KEY_COMMENT, 
			KEY_TRAN_TYPEID, 
			KEY_PERSONID,
			KEY_CATID,
			KEY_TRANSACTOR_NAME,
			KEY_CATEGORY_NAME,
			KEY_CATEGORY_FULL_NAME
	};

	public TransactionDataProvider(Context ctx) {
		super(ctx, DATABASE_TABLE, FIELDS);
	}
	
    /**
     * Create a new transaction
     * If the transaction is successfully created return the new rowId for that transaction, otherwise return
     * a -1 to indicate failure.
     * 
     * @param date the date of the transaction
     * @param acctId the id of the account
     * @param amount the amount of the transaction
     * @param comment the comment of the transaction 
     * @param tranTypeId the type of the transaction
     * @param personId the person who was associated with the transaction
     * @param catId the category of the transaction
     * @return rowId or -1 if failed
     */
    public long create(String date, String acctId, String amount, 
    		String comment, String tranTypeId, String personId, String catId) {
        // Every value is passed as a string, including the amount and all ids. RealAmountVal is
        // not set here.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_DATE, date);
        initialValues.put(KEY_ACCTID, acctId);
        initialValues.put(KEY_AMOUNT, amount);
        initialValues.put(KEY_COMMENT, comment);
        initialValues.put(KEY_TRAN_TYPEID, tranTypeId);
        initialValues.put(KEY_PERSONID, personId);
        initialValues.put(KEY_CATID, catId);

        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Update the transaction using the details provided. The transaction to be updated is
     * specified using the rowId, and it is altered to use the values passed in
     * 
     * @param rowId id of transaction to update
     * @param date value to set transaction date to
     * @param acctId value to set transaction account id to
     * @param amount value to set transaction amount to
     * @param comment value to set transaction comment to
     * @param tranTypeId value to set transaction type to
     * @param personId value to set transaction personId to
     * @param catId value to set transaction category to
     * @return true if the transaction was successfully updated, false otherwise
     */
	public boolean update(long rowId, String date, String acctId, String amount,
    		String comment, String tranTypeId, String personId, String catId) {
        ContentValues args = new ContentValues();
        args.put(KEY_DATE, date);
        args.put(KEY_ACCTID, acctId);
        args.put(KEY_AMOUNT, amount);
        args.put(KEY_COMMENT, comment);
        args.put(KEY_TRAN_TYPEID, tranTypeId);
        args.put(KEY_PERSONID, personId);
        args.put(KEY_CATID, catId);
        
        return mDb.update(DATABASE_TABLE, args, KEY_TRANID + "=" + rowId, null) > 0;
	}
    
    /**
     * Delete the transaction with the given rowId
     * 
     * @param rowId id of transaction to delete
     * @return true if deleted, false otherwise
     */
    public boolean delete(long rowId) {
        return mDb.delete(DATABASE_TABLE, KEY_TRANID + "=" + rowId, null) > 0;        
    }

    /**
     * Return a Cursor over the transaction that matches the given rowId
     * 
     * @param rowId id of transaction to retrieve
     * @return Cursor over the matching transaction
     */
    public Cursor fetch(long rowId) throws SQLException {

    	// The id is concatenated as a number, so the clause reads like _id=42.
    	String whereClause = KEY_TRANID + "=" + rowId;
    	return fetch(whereClause);
    }

	@Override
	protected String getViewTableName() {
		return DATABASE_VIEW_TABLE;
	}

	/**
	 * Sums RealAmountVal over View_Transaction, not over the table, optionally limited by a raw
	 * SQL condition. A null whereClause sums every row.
	 */
	public double getSum(String whereClause)
    {
    	double total = 0;

    	String query = "SELECT " + "SUM(" + KEY_REAL_AMOUNT_VAL + ") AS total FROM " + DATABASE_VIEW_TABLE;
    	
    	if (whereClause != null) {
    		query += " WHERE " + whereClause;
    	}
    	
    	// An aggregate without GROUP BY always yields exactly one row, so moveToFirst succeeds
    	// even when nothing matches.
    	Cursor cursor = mDb.rawQuery(query, null);
    	if (cursor != null) {
    		cursor.moveToFirst();
    		// When no rows match, SUM yields NULL rather than 0 in that single row.
    		total = cursor.getDouble(0);
    		cursor.close();
    	}
    	
    	return total;
    }
}
