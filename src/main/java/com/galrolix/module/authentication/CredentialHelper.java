/*
 * Keeps the app's login flag and master password in a private SharedPreferences file named after
 * the class, reached through FinanceManagerApp.rootContext, so that context must be set before any
 * method runs. The password entry holds nothing, an empty string, an older clear-text value, or a
 * salted hash made by SecurityUtil. savePassword stores that kept form. isPasswordCorrect rebuilds
 * the form from the typed text with the saved salt and compares the two strings. Every write uses
 * commit, so the change is on disk when the method returns.
 */
package com.galrolix.module.authentication;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrolix.financemanager.FinanceManagerApp;
import com.galrolix.utility.SecurityUtil;

public class CredentialHelper
{
    /**
     * Created lazily by getInstance. Instances hold no state of their own, and the constructor is
     * public, so every instance reads and writes the same preferences file.
     */
    static CredentialHelper credentialHelper;
    
    /**
     * Preference keys inside the file whose name comes from getClass().getName().
     */
    final String WAS_LOGGED_IN = "WAS_LOGGED_IN";
    final String PASSWORD      = "PASSWORD";
    
    public CredentialHelper()
    {
        
    }
    
    public static CredentialHelper getInstance()
    {
        if (credentialHelper == null)
        {
            credentialHelper = new CredentialHelper();
        }
        
        return credentialHelper;
    }
    
    /**
     * Returns false when the flag was never written, as on a first launch.
     */
    public boolean wasLoggedin()
    {
        SharedPreferences settings = FinanceManagerApp.rootContext.getSharedPreferences(getClass().getName(),
                Context.MODE_PRIVATE);
        
        return settings.getBoolean(WAS_LOGGED_IN, false);
    }
    
    public void markLoggedIn()
    {
        SharedPreferences settings = FinanceManagerApp.rootContext.getSharedPreferences(getClass().getName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(WAS_LOGGED_IN, true);
        // commit writes synchronously, but its boolean result is dropped here, unlike in
        // savePassword.
        editor.commit();
    }
    
    public void logout()
    {
        SharedPreferences settings = FinanceManagerApp.rootContext.getSharedPreferences(getClass().getName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(WAS_LOGGED_IN, false);
        editor.commit();
    }
    
    /**
     * Each call hashes with a new salt, so saving the same password twice stores two different
     * strings. An empty password is stored as is, and null clears the entry. Returns commit's
     * success.
     */
    public boolean savePassword(String password)
    {
        SharedPreferences settings = FinanceManagerApp.rootContext.getSharedPreferences(getClass().getName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PASSWORD, keptForm(password, null));
        return editor.commit();
    }
    
    /**
     * Returns the stored form, not the typed password: a salted hash, an empty string, or an older
     * clear-text value. Returns null when nothing is stored.
     */
    public String getSavedPassword()
    {
        SharedPreferences settings = FinanceManagerApp.rootContext.getSharedPreferences(getClass().getName(),
                Context.MODE_PRIVATE);
        return settings.getString(PASSWORD, null);
    }
    
    public boolean removePassword()
    {
        SharedPreferences settings = FinanceManagerApp.rootContext.getSharedPreferences(getClass().getName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Putting null removes the key, so getSavedPassword returns null afterwards.
        editor.putString(PASSWORD, null);
        return editor.commit();
    }
    
    /**
     * True both when no entry exists and when an empty string is stored.
     */
    public boolean isSavedPasswordEmpty()
    {
        boolean ret = true;
        
        String pass = getSavedPassword();
        if (pass != null && pass.length() > 0)
        {
            ret = false;
        }
        
        return ret;
    }
    
    public boolean isPasswordCorrect(String password)
    {
        boolean ret = true;
        
        String savedPassword = getSavedPassword();
        // With nothing stored, only a null input matches, so an empty typed string fails here.
        if (savedPassword == null)
        {
            if (password == null)
            {
                ret = true;
            }
            else
            {
                ret = false;
            }
        }
        else
        {
            // When the saved value is a hash, keptForm reuses its salt, so the same password gives
            // the same string. A clear-text or empty saved value is compared with the raw input.
            // For example, saved "" and typed "" gives true.
            ret = savedPassword.equals(keptForm(password, savedPassword));
        }
        
        return ret;
    }
    
    /**
     * What is kept for a password: an empty one stays empty (no password); any other its salted
     * hash, with a new salt, or with the salt of the saved hash to compare with it. A password saved
     * in clear before hashing is compared as it is; the login saves it hashed from then on.
     */
    private String keptForm(String password, String savedPassword)
    {
        if (password == null || password.length() == 0
                || (savedPassword != null && !SecurityUtil.isSaltedHash(savedPassword)))
        {
            return password;
        }
        try
        {
            return savedPassword == null ? SecurityUtil.genSaltedHash(password)
                    : SecurityUtil.genSaltedHash(password, savedPassword);
        }
        catch (Exception e)
        {
            // A hashing failure becomes an unchecked exception, so savePassword and
            // isPasswordCorrect throw rather than return false.
            throw new IllegalStateException(e);
        }
    }
}
