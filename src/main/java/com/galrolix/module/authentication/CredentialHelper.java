package com.galrolix.module.authentication;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrolix.financemanager.FinanceManagerApp;

public class CredentialHelper
{
    static CredentialHelper credentialHelper;
    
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
    
    public boolean savePassword(String password)
    {
        SharedPreferences settings = FinanceManagerApp.rootContext.getSharedPreferences(getClass().getName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PASSWORD, password);
        return editor.commit();
    }
    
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
        editor.putString(PASSWORD, null);
        return editor.commit();
    }
    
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
            ret = savedPassword.equals(password);
        }
        
        return ret;
    }
}
