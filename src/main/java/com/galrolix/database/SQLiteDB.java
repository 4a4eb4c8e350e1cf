package com.galrolix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galrolix.utility.SecurityUtil;

public class SQLiteDB {
	
	final int CON_SLEEP_TO_WAIT=20;
	
	int busyRetryTimeout;
	String filePath;
	long mDBPointer;
	String hashedPassword;
	static final int CON_POINTER_VALUE_COLUMN=1;
	static final int CON_ERROR_COLUMN=0;
	/**
	 * Created on the first getInstance call, with DbHelper.DB_NAME as its path.
	 */
	private static SQLiteDB instance=null;
	Context mContext;
	private String mMasterPassword;
	
	/**
	 * Only rawQuery sets these. A success resets the code but keeps the last error message.
	 */
	int mErrorCode=0;
	String mErrorMessage="";
	
	final int CON_ERROR_UNKNOW=1;
	final int CON_NO_ERROR=0;
	
	boolean mTransactionSuccessful=false;
	
	/**
	 * Stays null until open gets a database. The forwarding methods throw NullPointerException
	 * before that.
	 */
	SQLiteDatabase mNativeSQLite3Wrapper;
	
	
	private SQLiteDB( String path ){
		
		
		filePath=path;
	}
	
	
	public static SQLiteDB getInstance(){
		if(instance==null){
			instance=new SQLiteDB(DbHelper.DB_NAME);
		}
		return instance;
	}
	
	/**
	 * Also hands the context to SQLiteKeyStoreHelper, which needs it for the password check in
	 * open.
	 */
	public void setContext( Context context ){
		mContext=context;
		
		SQLiteKeyStoreHelper.setContext(mContext);
	}
	
	public String getVersion(){
		
		return String.format("%d",mNativeSQLite3Wrapper.getVersion());
	}
	public void init(){
		busyRetryTimeout=1;
		// After init alone, open would pass a null name to the helper, and SQLiteOpenHelper treats
		// a null name as an in-memory database.
		filePath=null;
		mDBPointer=0;
		hashedPassword=null;
	}
	
	public void initWithFile( String dbFilePath ){
		init();
		filePath=dbFilePath;
		// Opens with no password, so this succeeds only if the stored key hash is empty.
		open(null);
	}

	/**
	 * Returns true only when the database opens, the probe query runs, and the password matches
	 * the stored hash. If any of these fails, the database is closed again (or was never opened)
	 * and false is returned.
	 */
	public synchronized boolean open( String masterPassword ){
		boolean r=false;
		
		MySQLiteOpenHelper mySQLiteOpenHelper=new MySQLiteOpenHelper(mContext, filePath);
		try {
			mNativeSQLite3Wrapper=mySQLiteOpenHelper.getWritableDatabase();
			

			if(masterPassword!=null){
				try {
					// Quotes are doubled so the password is a valid SQL string literal; for
					// example, it's becomes 'it''s'. A failure here is only printed, and the probe
					// below decides the result.
					final String sql = String.format("PRAGMA key = '%s'", masterPassword.replace("'", "''"));
					Cursor cursor= mNativeSQLite3Wrapper.rawQuery(sql, null);
					
					cursor.close();
				} catch (Exception pragmaEx) {
					pragmaEx.printStackTrace();
				}
				
			}
			try {
				// If this query fails, control goes to the catch below, which closes the database
				// and returns false.
				final String sql = "SELECT count(*) FROM sqlite_master";
				Cursor cursor= mNativeSQLite3Wrapper.rawQuery(sql, null);
				
				cursor.close();
				r=true;
				
				// Save password
				if(masterPassword==null){
					// A null password is treated as "", which doesKeydMatch accepts against an
					// empty stored hash.
					masterPassword="";
				}
				mMasterPassword=masterPassword;
				
				if(SQLiteKeyStoreHelper.getInstance().doesKeydMatch(masterPassword) == false ){
					throw new Exception("Master key doesn't match");
				}
			} catch (Exception e) {
				r=false;
				// Closing here keeps a rejected open from leaving a live handle behind.
				close();
				e.printStackTrace();
				return r;
			}
			
			try {
				// If hashing fails, hashedPassword keeps its earlier value and open still returns
				// true.
				hashedPassword=SecurityUtil.genSHA1(masterPassword, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception ex) {
			// Reached when getWritableDatabase fails. It is only logged, and r stays false.
			Log.d("Open db","SQLite Opening Error: " + ex.getMessage() );
		}
		
		return r;
	}
	
	public String getCurrentHashedPassword(){
		return hashedPassword;
	}

	public boolean reKey( String masterPassword ){
		
		boolean r=false;
		
		String password = masterPassword==null?"":masterPassword;
		// A null password is sent as "", but mMasterPassword and saveKey receive the value
		// unchanged.
		final String sql = String.format("PRAGMA rekey = '%s'", password.replace("'", "''"));
		
		try {
			mNativeSQLite3Wrapper.execSQL(sql);
			r=true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if(r){
			// Save password
			mMasterPassword=masterPassword;
			try {
				SQLiteKeyStoreHelper.getInstance().saveKey(masterPassword);
				hashedPassword=SecurityUtil.genSHA1(password, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return r;
	}
	
	public void execSQL( String sql ) throws SQLException{
		mNativeSQLite3Wrapper.execSQL(sql);
	}
	
	public void execSQL( String sql, Object[] parameters ) throws SQLException{
		mNativeSQLite3Wrapper.execSQL(sql,parameters);
	}
	
	public int delete(String table, String whereClause, String[] whereArgs) {
		return mNativeSQLite3Wrapper.delete(table, whereClause, whereArgs);
	}
	
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return mNativeSQLite3Wrapper.update(table, values, whereClause, whereArgs);
	}
	
	public long insert(String table, String nullColumnHack, ContentValues values){
		return mNativeSQLite3Wrapper.insert(table, nullColumnHack, values);
	}
	
	
	public Cursor query(String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having,
            String orderBy){
		
		return mNativeSQLite3Wrapper.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
	
	public Cursor query(boolean distinct, String table, String[] columns,
            String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy){
		
		// The final null means no LIMIT.
		return mNativeSQLite3Wrapper.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
	}
	
	/**
	 * Returns null on failure, so callers must check for null or check getErrorCode.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs){
		Cursor cursor=null;
		try {
			cursor= mNativeSQLite3Wrapper.rawQuery(sql, selectionArgs);
			mErrorCode=CON_NO_ERROR;
		} catch (Exception ex) {
			mErrorMessage=ex.getMessage();
			mErrorCode=CON_ERROR_UNKNOW;
		}
		
		return cursor;
	}

	public String getErrorMessage(){
		return mErrorMessage;
	}
	
	public int getErrorCode(){
		return mErrorCode;
	}
	
	public void close(){
		Log.d("SQLiteDB","close database");
		// Does nothing if the database was never opened or is already closed. open can be called
		// again afterwards.
		if(mNativeSQLite3Wrapper!=null && mNativeSQLite3Wrapper.isOpen()){
			mNativeSQLite3Wrapper.close();
			Log.d("SQLiteDB","closed database");
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		close();
	    super.finalize();
	}
	/**
	 * Follows Android's usual pattern: begin, then setTransactionSuccessful, then endTransaction
	 * in a finally block. Without setTransactionSuccessful, the changes are rolled back.
	 */
	public void beginTransaction(){
		mNativeSQLite3Wrapper.beginTransaction();
	}
	
	public void setTransactionSuccessful(){
		mNativeSQLite3Wrapper.setTransactionSuccessful();
	}
	
	public void endTransaction(){
		mNativeSQLite3Wrapper.endTransaction();
	}
	
	public String genRandomId(){
		// hex(randomblob(8)) gives 16 uppercase hex characters.
		String randomIdSql="SELECT hex(randomblob(8))";
		Cursor randomIdCursor=rawQuery(randomIdSql, null);
		String randomID=null;
		if(randomIdCursor.moveToFirst()){
			randomID=randomIdCursor.getString(0);
		}
		randomIdCursor.close();
		if(randomID==null){
			throw new RuntimeException("Cannot generate a random id string from database.");
		}
		return randomID;
	}
	
	public String getCurrentDateTime(){
		// SQLite returns the current UTC time as "YYYY-MM-DD HH:MM:SS".
		String currentDateTimeSql="SELECT datetime('now')";
		Cursor currentDateTimeCursor=rawQuery(currentDateTimeSql, null);
		String currentDateTiem=null;
		if(currentDateTimeCursor.moveToFirst()){
			currentDateTiem=currentDateTimeCursor.getString(0);
		}
		currentDateTimeCursor.close();
		if(currentDateTiem==null){
			throw new RuntimeException("Cannot get current date and time from database.");
		}
		return currentDateTiem;
	}
	
	public class MySQLiteOpenHelper extends
			SQLiteOpenHelper {
		public MySQLiteOpenHelper( Context context, String name ){
			// Version 2 is written to user_version. onCreate and onUpgrade are empty, so the
			// helper creates and migrates no schema.
			super(context, name, null, 2);
		}
		
		public MySQLiteOpenHelper( Context context, String name, DatabaseErrorHandler errorHandler ){
			super(context, name, null, 2, errorHandler);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// nothing
			}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// nothing
		}
			
	};

	/**
	 * Holds the value last assigned by open or reKey.
	 */
	public String getMasterPassword(){
		return mMasterPassword;
	}
	
	/**
	 * Uses its own helper on the given path, so neither mNativeSQLite3Wrapper nor the key store is
	 * touched. It returns true when the probe query runs.
	 */
	public boolean testKey(String key, String encryptedDbFilePath){
		boolean result=false;
		// A file that is not a database must fail here, not be replaced by an empty database.
		MySQLiteOpenHelper mySQLiteOpenHelper=new MySQLiteOpenHelper(mContext, encryptedDbFilePath, new DatabaseErrorHandler() {
			@Override
			public void onCorruption(SQLiteDatabase dbObj) {
			}
		});
		Log.d("testKey", String.format("SQLite Testing Key on file %s", encryptedDbFilePath));
		try {
			SQLiteDatabase aNativeSQLite3Wrapper=mySQLiteOpenHelper.getWritableDatabase();
			if(key!=null && key.length()>0){
				String sql = String.format("PRAGMA key = '%s'", key.replace("'", "''"));
				try {
					Cursor cursor= aNativeSQLite3Wrapper.rawQuery(sql, null);
					cursor.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			try {
				String sql = "SELECT count(*) FROM sqlite_master";
				Cursor cursor= aNativeSQLite3Wrapper.rawQuery(sql, null);
				cursor.close();
				result=true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Reached only when getWritableDatabase succeeded. The test handle is closed whatever
			// the probe result.
			aNativeSQLite3Wrapper.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	public boolean isEncryptedDabase(){
		
		return false;
	}
}
