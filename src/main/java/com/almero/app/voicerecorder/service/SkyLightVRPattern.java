/*
 * Reads and writes named LED-lighting switches and a color through a content provider at
 * AUTHORITY, storing each setting as a row of name and value. All three data methods use the
 * static mContext, which only getSkyLightValid assigns. getSkyLightValid must therefore run before
 * setValue, getValue or getColorValue, or their first call to getContentResolver throws
 * NullPointerException.
 */
package com.almero.app.voicerecorder.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class SkyLightVRPattern
{ 
    public static final String AUTHORITY = "com.almero.apps.SkySetting.SkySettingsOracle";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    // setting name
    public static final String LEDLightingKeyName = "LEDLighting_OnOff";
    public static final String LEDLightingKeyName_Record = "LEDLighting_ConditionRecordNoti_OnOff";
    public static final String LEDLightingKeyName_RecordColor = "LEDLighting_ConditionRecordNoti_Color";
    
    private static final String KEY_NAME = "_name";
    private static final String KEY_VALUE = "_value";
    private static final String KEY_ISPROP = "_isPro";

    /**
     * Shared across all calls; only getSkyLightValid assigns it.
     */
    private static Context mContext = null;
    /**
     * Stores the setting in the settings provider as "1" or "0".
     */
    public static void setValue( String KeyName, boolean isChecked )
    {
        ContentResolver cr = mContext.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put(KEY_NAME, KeyName);
        
        if(isChecked)
            cv.put(KEY_VALUE, "1");
        else
            cv.put(KEY_VALUE, "0");
        
        // Each write inserts a row with _isPro set to "false".
        cv.put(KEY_ISPROP, "false");
        cr.insert(CONTENT_URI, cv);
    }

    /**
     * Returns false only if the stored value is "0"; returns true when the
     * value can't be read.
     */
    public static boolean getValue( String KeyName )
    {
        String[] proj = { KEY_NAME, KEY_VALUE };
        // The key is quoted into the selection text rather than passed as a selection argument;
        // callers here pass the constants above.
        String where = KEY_NAME + "= '" + KeyName + "'";
        ContentResolver cr = mContext.getContentResolver();
        Cursor c = null;
        String value = "";
        
        try
        {
            c = cr.query(CONTENT_URI, proj, where, null, null);

            // The result of moveToFirst is not checked: an empty result makes getString throw, and
            // a null cursor makes moveToFirst throw, so both cases land in the catch.
            c.moveToFirst();

            value = c.getString(c.getColumnIndexOrThrow(KEY_VALUE));

            c.close();

        } catch (Exception e)
        {
            e.printStackTrace();
            if (c != null)
                c.close();
            return true;
        }

        if (value.equals("0"))
            return false;
        else
            return true;
    }
    
    public static String getColorValue( String KeyName )
    {
        // "Red" is returned whenever the query, the row or the column can't be read.
        String value = "Red";
        String[] proj = { KEY_NAME, KEY_VALUE };
        String where = KEY_NAME + "= '" + KeyName + "'";

        ContentResolver cr = mContext.getContentResolver();
        Cursor c = null;
        try
        {
            c = cr.query(CONTENT_URI, proj, where, null, null);

            c.moveToFirst();

            value = c.getString(c.getColumnIndexOrThrow(KEY_VALUE));

            c.close();

        } catch (Exception e)
        {
            e.printStackTrace();
            if (c != null)
                c.close();
        }

        return value;

    }
    
    /**
     * True only when both the master switch and the record switch read as anything other than "0";
     * master "1" with record "0" gives false, and an unreadable record key counts as on.
     */
    public static boolean getSkyLightValid(Context context)
    {
        mContext = context;
        if(getValue(LEDLightingKeyName))
        {
            if(getValue(LEDLightingKeyName_Record))
            {
                return true;
            }
            else
                return false;
        }
        else
            return false;
    }
}
