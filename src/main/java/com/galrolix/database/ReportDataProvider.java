/*
 * Builds grouped money reports from View_Transaction rows. Each private subclass supplies a SQL
 * template through getView(), and the static factory methods return those subclasses typed as
 * ReportDataProvider. fetch(String) puts an optional WHERE clause into the template's "?" slot,
 * runs it on the superclass's mDb and moves the cursor to its first row. It then runs calculateSum
 * with the same filter, so getSum, getSumWithdrawal and getSumDeposit describe the rows just
 * fetched. These totals are per-instance state that each fetch recomputes, so read them after the
 * fetch they belong to.
 */
package com.galrolix.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

/**
 * Subclasses differ only in the SELECT they return. The grouping key is aliased to _id, and a
 * label column sits beside the three money columns.
 */
public abstract class ReportDataProvider extends BaseDataProvider {
	/**
	 * Every template aliases its grouping key to this name, which is the row id column that
	 * Android cursor adapters look for.
	 */
	public static final String KEY_ROW_REPORTID ="_id";
	public static final String KEY_MONTH 		="Month";
	public static final String KEY_WITHDRAWAL 	="Withdrawal";
	public static final String KEY_DEPOSIT 		="Deposit";
	public static final String KEY_AMOUNT_TOTAL ="AmountTotal";
	public static final String KEY_DATE 		="Date";
	public static final String KEY_CATEGORY_NAME 		="CategoryName";
	public static final String KEY_CATEGORY_FULL_NAME 	="CategoryFullName";
	public static final String KEY_TRANSACTOR_NAME 		="TransactorName";
	
	/**
	 * Passed to the superclass. The templates also name this view literally in their FROM clauses.
	 */
	private static final String DATABASE_VIEW_TABLE = "View_Transaction";
	
	/**
	 * Matches the month template's column list. The other templates select Date, TransactorName,
	 * CategoryFullName or CategoryName in place of Month.
	 */
	private static final String[] FIELDS = new String[]{
		KEY_ROW_REPORTID, 
		KEY_MONTH, 
		KEY_WITHDRAWAL, 
		KEY_DEPOSIT, 
		KEY_AMOUNT_TOTAL
		};
	/**
	 * The three totals stay 0 until the first fetch fills them.
	 */
	private double mSum;
	private double mSumWithdrawal;
	private double mSumDeposit;
	

	
	public ReportDataProvider(Context ctx) {
		super(ctx, DATABASE_VIEW_TABLE, FIELDS);
		
	}

	/**
	 * Return a Cursor positioned at the report row that matches the given id
	 * 
	 * @param rowReportID id of the report row to retrieve
	 * @return Cursor positioned to the first matching row
	 */
	public Cursor fetch(long rowReportID) throws SQLException {
		// For example, 5 gives "_id=5". The clause lands before the GROUP BY, so it filters source
		// rows of the view before they are grouped.
		String where=KEY_ROW_REPORTID + "=" + rowReportID;
		return fetch(where);

	}
	@Override
	public Cursor fetch(String where) throws SQLException{
		String select=null;

		if(where!=null){
			// String.replace changes every "?" in the template, so a template may hold "?" only at
			// the filter slot. The leading space in " WHERE " keeps the clause apart from the view
			// name.
			select=getView().replace("?" , " WHERE " + where);
		}else{
			// With no filter, the placeholder is removed and every row of the view is reported.
			select=getView().replace("?" , "");
		}
	

		Cursor cursor = mDb.rawQuery(select, null);
		if (cursor != null) {
	        // This lets the caller read the first row at once. On an empty result moveToFirst
	        // returns false and the cursor stays before the first row.
	        cursor.moveToFirst();
	    } 
		
		// The totals come from a second query with the same filter. The returned cursor stays open
		// and the caller must close it.
		calculateSum(where);
    	
		return cursor;
		
	}

	/**
	 * Wraps the grouped report as a subquery and adds up its columns. For example, months with
	 * Withdrawal 10 and 5 give mSumWithdrawal 15.
	 */
	private void calculateSum(String where) {
		String viewTable=null;

		if(where!=null){
			viewTable=getView().replace("?" , " WHERE " + where);
		}else{
			viewTable=getView().replace("?" , "");
		}
    	// The template must be a complete SELECT for it to work inside FROM ( ... ).
    	String select="SELECT SUM("+KEY_WITHDRAWAL+"),"
    			+" SUM("+KEY_DEPOSIT+"),"
    			+" SUM("+KEY_AMOUNT_TOTAL+')'
				+" FROM ("+viewTable+')';
    	
		Cursor cursor = mDb.rawQuery(select, null);
		if (cursor != null) {
	        cursor.moveToFirst();
	        mSumWithdrawal=cursor.getDouble(0);
	        mSumDeposit=cursor.getDouble(1);
	        mSum=cursor.getDouble(2);
	        // Only the three scalar totals are kept, so this cursor is closed here.
	        cursor.close();
	    }
	}

	/**
	 * Must return a SELECT over View_Transaction with one "?" where the WHERE clause belongs,
	 * before GROUP BY.
	 */
	protected abstract String getView();
	
	public double getSum() {
		return mSum;
	}
	
	public double getSumWithdrawal() {
		return mSumWithdrawal;
	}

	public double getSumDeposit() {
		return mSumDeposit;
	}
	
	public static ReportDataProvider getCashAdapter(Context ctx) {
		return new ReportCashAdapter(ctx);
	}
	
	private static class ReportCashAdapter extends ReportDataProvider {
		public ReportCashAdapter(Context ctx) {
			
			super(ctx);
			
		}

		@Override
		protected String getView() {
			return SELECT_ALL_DATA;
		}
		
		/**
		 * With A = sum(Amount) and R = sum(RealAmountVal), Withdrawal is (R-A)/2 and Deposit is
		 * (A+R)/2. For example, A=30 and R=10 give Withdrawal -10 and Deposit 20. Withdrawal plus
		 * Deposit equals AmountTotal. _id is the year and month digits, and Month is the same with
		 * a dash.
		 */
		private final String SELECT_ALL_DATA=" SELECT                                                strftime('%Y%m', [Date]) as _id,                      strftime('%Y-%m', [Date]) as Month,                   (sum(Amount) - sum(RealAmountVal))/-2 as Withdrawal,  (sum(Amount) + sum(RealAmountVal))/2 as Deposit,      sum(RealAmountVal) as AmountTotal                     FROM View_Transaction                                 ?  group by Month                                       ";

		
	}
	
	public static ReportDataProvider getTransactionDailyAdapter(Context ctx) {
		return new ReportTransactionDailyAdapter(ctx);
	}
	
	private static class ReportTransactionDailyAdapter extends ReportDataProvider {
		public ReportTransactionDailyAdapter(Context ctx) {
			
			super(ctx);
			
		}

		@Override
		protected String getView() {
			return SELECT_ALL_DATA;
		}
		
		/**
		 * Groups by the stored Date value. _id is the year, month and day digits of that date.
		 */
		private final String SELECT_ALL_DATA=" SELECT                                                strftime('%Y%m%d', [Date]) as _id,                    Date,                                                 (sum(Amount) - sum(RealAmountVal))/-2 as Withdrawal,  (sum(Amount) + sum(RealAmountVal))/2 as Deposit,      sum(RealAmountVal) as AmountTotal                     FROM View_Transaction                                 ?  group by Date                                        ";

		
	}
	
	public static ReportDataProvider getTransactorAdapter(Context ctx) {
		return new ReportTransactorAdapter(ctx);
	}
	
	private static class ReportTransactorAdapter extends ReportDataProvider {
		public ReportTransactorAdapter(Context ctx) {
			
			super(ctx);
			
		}

		@Override
		protected String getView() {
			return SELECT_ALL_DATA;
		}
		
		/**
		 * One row per PersonID, sorted by transactor name.
		 */
		private final String SELECT_ALL_DATA=" SELECT                                                PersonID as _id,                                      TransactorName,                                                 (sum(Amount) - sum(RealAmountVal))/-2 as Withdrawal,  (sum(Amount) + sum(RealAmountVal))/2 as Deposit,      sum(RealAmountVal) as AmountTotal                     FROM View_Transaction                                 ?  group by PersonID                                     ORDER BY TransactorName                              ";

		
	}
	
	public static ReportDataProvider getSubCategoryAdapter(Context ctx) {
		return new ReportSubCategoryAdapter(ctx);
	}
	
	private static class ReportSubCategoryAdapter extends ReportDataProvider {
		public ReportSubCategoryAdapter(Context ctx) {
			
			super(ctx);
			
		}

		@Override
		protected String getView() {
			return SELECT_ALL_DATA;
		}
		
		/**
		 * One row per CatID, so each subcategory gets its own row.
		 */
		private final String SELECT_ALL_DATA=" SELECT                                                CatID as _id,                                         CategoryFullName,                                         (sum(Amount) - sum(RealAmountVal))/-2 as Withdrawal,  (sum(Amount) + sum(RealAmountVal))/2 as Deposit,      sum(RealAmountVal) as AmountTotal                     FROM View_Transaction                                 ?  group by CatID                                        ORDER BY CategoryFullName                                ";

		
	}
	
	public static ReportDataProvider getAllMainCategoryAdapter(Context ctx) {
		return new ReportAllMainCategoryAdapter(ctx);
	}
	
	private static class ReportAllMainCategoryAdapter extends ReportDataProvider {
		public ReportAllMainCategoryAdapter(Context ctx) {
			
			super(ctx);
			
		}

		@Override
		protected String getView() {
			return SELECT_ALL_DATA;
		}
		
		/**
		 * ifnull(nullif(ParentCatId, -1), CatID) rolls subcategories into their parent. For
		 * example, ParentCatId 7 with CatID 12 gives 7, while ParentCatId -1 (or NULL) with CatID
		 * 3 gives 3.
		 */
		private final String SELECT_ALL_DATA="SELECT                                              ifnull(nullif(ParentCatId, -1), CatID) as _id,      CategoryName,                                       (sum(Amount) - sum(RealAmountVal))/-2 as Withdrawal,(sum(Amount) + sum(RealAmountVal))/2 as Deposit,    sum(RealAmountVal) as AmountTotal                   FROM View_Transaction                                ?                                                  GROUP BY ifnull(nullif(ParentCatId, -1), CatID)     ORDER BY CategoryFullName                           ";

		
	}
		
}
