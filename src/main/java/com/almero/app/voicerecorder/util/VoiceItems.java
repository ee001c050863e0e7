/*
 * Static helpers that do the same MediaStore work as VoiceDataCollector without keeping any state
 * or touching the VRUtil arrays. getVoiceItemCursor runs the same filtered, newest-_ID-first query
 * and returns the cursor for the caller to close. The lookups by _ID return a single path or title
 * and close their own cursors. The delete helpers remove the file and then the matching row, and
 * most of them report the outcome in the PROPERTY_VOICEMEMO system property.
 */
package com.almero.app.voicerecorder.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

public class VoiceItems {

	/**
	 * Returns null when the resolver is null or the query yields nothing; otherwise the caller
	 * owns the cursor and must close it.
	 */
	public static Cursor getVoiceItemCursor(ContentResolver contentResolver){
	    
	    Cursor cursor = null;
	    String ORDER_BY = MediaStore.Audio.Media._ID + " DESC";

	    String[] PROJECTION_DETAIL = new String[] {
	            MediaStore.Audio.Media._ID,
	            MediaStore.Audio.Media.TITLE,
	            MediaStore.Audio.Media.DURATION,
	            MediaStore.Audio.Media.SIZE,
	            MediaStore.Audio.Media.DATA,
	            MediaStore.Audio.Media.MIME_TYPE
	    };
	    
	    
	    // A null resolver is only logged, and null is returned.
	    if(contentResolver == null ){
	        log("getCursor : contentResolver is null!");
	    }else{
            Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String searchWhere = "(" + MediaStore.Audio.Media.MIME_TYPE + "=\""
                    + VRConst.AUDIO_AMR + "\"";
            searchWhere += " OR " + MediaStore.Audio.Media.MIME_TYPE + "=\""
                    + VRConst.AUDIO_QCP + "\"";
            searchWhere += " OR " + MediaStore.Audio.Media.MIME_TYPE + "=\""
                    + VRConst.AUDIO_QCELP + "\"";
            searchWhere += " OR " + MediaStore.Audio.Media.MIME_TYPE + "=\""
                    + VRConst.AUDIO_X_QCELP + "\"";
            searchWhere += " OR " + MediaStore.Audio.Media.MIME_TYPE + "=\""
                    + VRConst.AUDIO_MP4 + "\"";
            searchWhere += ")";
            searchWhere += " AND (" + MediaStore.Audio.Media.IS_MUSIC + "=1)";
            cursor = contentResolver.query(base, PROJECTION_DETAIL,
                    searchWhere, null, ORDER_BY);
        }
        return cursor;
	}
	
	/**
	 * The int id is joined into the selection, so itemId 42 gives "_id = 42". This returns null
	 * when the cursor is null or empty, and it closes the cursor in both the found and the
	 * not-found case.
	 */
	public static String getFIlePathById(Context context, int itemId){
	    
	    String originalPath = null;
        String[] PROJECTION_DETAIL = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA
        };
	    
	    ContentResolver contentResolver = context.getContentResolver();
        
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
                PROJECTION_DETAIL, MediaStore.Audio.Media._ID + " = " + itemId , null, null);
        
        if(cursor != null){
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                originalPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            }
            cursor.close();
        }
        
	    return originalPath;
	}

	
	/**
	 * Selects by URI instead of by a where clause: itemId 42 appends "/42" to the audio content
	 * URI. This returns null when no row exists.
	 */
	public static String getNameById(Context context, int itemId){

        String itemTitle = null;
	    String[] PROJECTION_DETAIL = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE
        };
        
        ContentResolver contentResolver = context.getContentResolver();
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        base = ContentUris.withAppendedId(base, itemId);
        Cursor cursor = contentResolver.query(base, PROJECTION_DETAIL, null, null, null);
        
        if(cursor != null){
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                itemTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            }
            cursor.close();
        }
        
	    return itemTitle;
	}
	
	/**
	 * Looks up the path first and then deletes the row by _ID, not by path. This returns true only
	 * when a row was removed, ignores whether the file delete succeeded, and sends no change
	 * notification.
	 */
	public static boolean deleteRecordById(Context context, int itemId){

	    String currentPath = getFIlePathById(context, itemId);
	    boolean returnValue = false;
	    
	    // With no row for this id, the method returns false and leaves the property unchanged.
	    if(currentPath == null){
	        
	    }else{
    	    File mSampleFile = new File(currentPath);
            mSampleFile.delete();

    	    ContentResolver contentResolver = context.getContentResolver();
    	    
            int cnt = contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,  MediaStore.Audio.Media._ID + " = " + itemId, null);
            
            if(cnt >0 ){
                SystemProperties.set(VRConst.PROPERTY_VOICEMEMO, VRConst.VOICEMEMO_DELETEOK);
                returnValue = true;
            }else{
                SystemProperties.set(VRConst.PROPERTY_VOICEMEMO, VRConst.VOICEMEMO_DELETEFAIL);
            }   
	    }
	    
	    return returnValue;
	}
	
    /**
     * Matches the row by DATA path, sets DELETEOK or DELETEFAIL from the removed-row count, and
     * then notifies observers in either case.
     */
    public static void deleteRecord(Context context, String filePath) {
        File mSampleFile = new File(filePath);
        mSampleFile.delete();
        ContentResolver contentResolver = context.getContentResolver();
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String where = MediaStore.Audio.Media.DATA + "=?";

        int cnt = contentResolver.delete(base, where, new String[] { filePath });

        if(cnt >0 ){
            SystemProperties.set(VRConst.PROPERTY_VOICEMEMO, VRConst.VOICEMEMO_DELETEOK);
        }else{
            SystemProperties.set(VRConst.PROPERTY_VOICEMEMO, VRConst.VOICEMEMO_DELETEFAIL);
        }

        context.getContentResolver().notifyChange(base, null);
    }
    
    // deletes an error record's file, then its media store entry
    public int deleteErrorRecord(Context context, String mErrorFilePath) {
        int cnt = 0;
        
        File mSampleFile = new File(mErrorFilePath);
        
        if(mSampleFile.delete()) {          
            ContentResolver contentResolver = context.getContentResolver(); 
            cnt = contentResolver.delete
                    (
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
                            MediaStore.Audio.Media.DATA + "=?",
                            new String[] { mErrorFilePath }
                    );    
        } 
           
        return cnt;
    }
    
	private static void log(String msg) {
        String TAG = "VoiceRecorder : VoiceItems";
        Log.i(TAG, msg);   
    }
	
}
