/*
 * Reads and writes app settings in the private SharedPreferences file "settings.pref", keyed by
 * SettingKey constant names: a background image path, a one-time password flag and the default
 * transaction display method. Each getter opens the file and falls back to a default when the key
 * is absent, and each saver writes one key and commits. getBackgroundImage turns the stored path
 * into a bitmap sized to the screen, or loads a bundled drawable when no path is saved.
 */
package com.galrolix.module.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;

import com.galrolix.financemanager.R;
import com.galrolix.utility.ImageUtil;

/**
 * Settings info access help class.
 * 
 */
public class SettingsHelper
{
    private static final String SETTINGS_FILE = "settings.pref";

    /**
     * Keys are stored by name(), so renaming a constant makes older saved values unreadable.
     */
    private enum SettingKey
    {
        BACKGROUND_FILE,
        ONE_TIME_PASSWORD,
        DEFAULT_TRANSACTION_DISPLAY;	
    }

    /**
     * The methods used to display the transaction list by default.
     */
    public enum DefaultDisplayTransactionMethod
    {
    	UNKONWN,
        TODAY,
        THE_CURRENT_WEEK,
        THE_CURRENT_MONTH,
        THE_CURRENT_YEAR;
    }

    public static String getBackgroundFile(Context context)
    {
        final SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE, Activity.MODE_PRIVATE);
        return prefs.getString(SettingKey.BACKGROUND_FILE.name(), null);
    }
    
    public static DefaultDisplayTransactionMethod getDefaultTransactionDisplay(Context context)
    {
    	// THE_CURRENT_MONTH is returned when the key is absent or its text names no constant.
    	DefaultDisplayTransactionMethod ret = DefaultDisplayTransactionMethod.THE_CURRENT_MONTH;
    	
    	final SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE, Activity.MODE_PRIVATE);
        String val = prefs.getString(SettingKey.DEFAULT_TRANSACTION_DISPLAY.name(), 
        		DefaultDisplayTransactionMethod.THE_CURRENT_MONTH.name());
        
        if (val!=null) {
        	try {
        		ret = DefaultDisplayTransactionMethod.valueOf(val);
        	} catch (Exception e) {
        		ret = DefaultDisplayTransactionMethod.THE_CURRENT_MONTH;
        	}
        }
        
        return ret;
    }
    
    public static void saveDefaultTransactionDisplay(Context context, DefaultDisplayTransactionMethod val)
    {
    	final SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE, Activity.MODE_PRIVATE);
    	final Editor editor = prefs.edit();
    	
    	// A null val throws here, because name() is called on it.
    	editor.putString(SettingKey.DEFAULT_TRANSACTION_DISPLAY.name(), val.name());
    	// commit writes to storage synchronously before returning.
    	editor.commit();
    }

    public static void saveBackgroundFile(Context context, String file)
    {
        final SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE, Activity.MODE_PRIVATE);
        final Editor editor = prefs.edit();

        editor.putString(SettingKey.BACKGROUND_FILE.name(), file);
        editor.commit();
    }

    public static Bitmap getBackgroundImage(Context context, int screenWidth, int screenHeight)
    {
        // ret stays null if decoding the stored path fails.
        Bitmap ret = null;
        final String photoPath = getBackgroundFile(context);
        if (photoPath != null)
        {
            try
            {
                ret = ImageUtil.getBitmap(photoPath, screenWidth, screenHeight);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // With no saved path, the bundled transparent drawable is scaled to the screen size.
            ret = ImageUtil.getBitmap(context, R.drawable.transparent, screenWidth, screenHeight);
        }

        return ret;
    }

    public static boolean isOneTimePassword(Context context)
    {
        final SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE, Activity.MODE_PRIVATE);
        // The flag is off until turnOnOneTimePassword saves it.
        boolean ret = prefs.getBoolean(SettingKey.ONE_TIME_PASSWORD.name(), false);
        return ret;
    }

    public static void turnOnOneTimePassword(Context context, boolean val)
    {
        final SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE, Activity.MODE_PRIVATE);
        final Editor editor = prefs.edit();
        editor.putBoolean(SettingKey.ONE_TIME_PASSWORD.name(), val);
        editor.commit();
    }
}
