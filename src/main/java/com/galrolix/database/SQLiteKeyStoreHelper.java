/*
 * Keeps a hash of the database password in private SharedPreferences and checks candidate
 * passwords against it. setContext, which SQLiteDB.setContext calls, must run before saveKey or
 * doesKeydMatch. The single instance is created lazily and holds no state of its own; the context
 * is static.
 */
package com.galrolix.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrolix.financemanager.Constants;
import com.galrolix.utility.SecurityUtil;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

public class SQLiteKeyStoreHelper {
	private static Context mContext=null;
	
	static SQLiteKeyStoreHelper mSQLiteKeyStoreHelper=null;
	
	public static void setContext(Context context){
		mContext = context;
	}
	
	public static SQLiteKeyStoreHelper getInstance(){
		if(mSQLiteKeyStoreHelper==null){
			mSQLiteKeyStoreHelper=new SQLiteKeyStoreHelper();
		}
		
		return mSQLiteKeyStoreHelper;
	}
	
	private SQLiteKeyStoreHelper(){
		
	}
	
	/**
	 * Replaces any earlier hash with a freshly salted one. commit writes synchronously.
	 */
	public void saveKey( String key ) throws GeneralSecurityException, UnsupportedEncodingException{
		SharedPreferences prefs = mContext.getSharedPreferences( "WISeID_Prefs", Context.MODE_PRIVATE);
		  final SharedPreferences.Editor editor = prefs.edit();
		  
		  final String hashedPassword=SecurityUtil.genSaltedHash( key );
		  
		  editor.putString(Constants.PreferenceKeys.PREF_SQLITE_KEYSTORE_HELPER_HASHED_PASSWORD.toString(), hashedPassword);

		  editor.commit();
	}
	
	/**
	 * Succeeds when both the stored hash and the key are empty, or when the key hashes to the
	 * stored value.
	 */
	public boolean doesKeydMatch( String key ) throws GeneralSecurityException, UnsupportedEncodingException{
		boolean match=false;

		SharedPreferences prefs = mContext.getSharedPreferences( "WISeID_Prefs", Context.MODE_PRIVATE);
		
		final String oldHashedKey=prefs.getString(Constants.PreferenceKeys.PREF_SQLITE_KEYSTORE_HELPER_HASHED_PASSWORD.toString(), null);
		// For example, no stored hash and a null key match at once. A stored hash with an empty
		// key falls through to hashing.
		if( (oldHashedKey==null || oldHashedKey.length()<=0 ) && ( key==null || key.length()<=0 ) ){
			match=true;
		}
		
		if(!match){
			
			// A key saved before salting is a bare SHA-1 hash.
			final String hashedPassword=SecurityUtil.isSaltedHash( oldHashedKey ) ? SecurityUtil.genSaltedHash( key, oldHashedKey ) : getHashedString( key );
	      
			// String.matches must match the entire stored value for a match.
			if( hashedPassword.matches(oldHashedKey) ){
				match=true;
			}
		}
		
		return match;
	}
	
	private String getHashedString( String text ) throws NoSuchAlgorithmException, UnsupportedEncodingException{
		return SecurityUtil.genSHA1( text, "UTF-8" );
	}
}
