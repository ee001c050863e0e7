/*
 * Queries MediaStore for the recorder's audio files and copies the rows into VRUtil's five static
 * parallel arrays of id, name, duration, size and path. getCursor builds the filtered query and
 * keeps the result in mCursor, which this instance owns until closeCursor releases it.
 * loadVoiceArray queries when needed, sizes the arrays from getCount and fills them row by row.
 * deleteRecord(int) indexes those arrays, so it expects a load to have run first. The delete
 * methods remove the file, then the MediaStore row matched by path, and most of them record the
 * outcome in a system property.
 */
package com.almero.app.voicerecorder.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

public class VoiceDataCollector {
    private Cursor mCursor = null;
    private Context mContext = null;
    /** Rows that loadVoiceArray filled before a read error, or -1 when none broke off. */
    private int mReadCount = -1;

    /**
     * Public and not final, so a caller may change the sort before the next getCursor; "_id DESC"
     * returns the highest _ID first.
     */
    public String ORDER_BY = MediaStore.Audio.Media._ID + " DESC";

    /**
     * loadVoiceArray looks columns up by name, so their order here does not matter; MIME_TYPE is
     * fetched but never read there.
     */
    private final String[] PROJECTION_DETAIL = new String[] {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.MIME_TYPE
    };

    /**
     * The constructor runs no query; the first getCount, getCursor or loadVoiceArray runs it.
     */
    public VoiceDataCollector(Context context) {
        mContext = context;

        if (mCursor != null) closeCursor();
    }

    /**
     * Queries lazily and returns 0 when the context is null or the query yields no cursor. After
     * a read error in loadVoiceArray, returns only the rows it filled.
     */
    public int getCount() {
        // For example, if an error hits the fourth row, nIndex is 3 and this returns 3 until the
        // next loadVoiceArray resets mReadCount to -1.
        if (mReadCount >= 0)
            return mReadCount;
        if (mCursor == null)
            getCursor();
        return mCursor != null ? mCursor.getCount() : 0;
    }

    /**
     * Can be called more than once; clearing the field makes the next getCount or loadVoiceArray
     * query again.
     */
    public void closeCursor() {
        if (mCursor != null && !mCursor.isClosed())
            mCursor.close();
        mCursor = null;
    }

    /**
     * Runs a new query on every call and stores it in mCursor, closing any earlier cursor.
     * Returns null without a context.
     */
    public Cursor getCursor() {

        if (mContext == null) {
            Log.e("VoiceDataCollector", "mContext is null!");

            return null;
        }

        // Closing before replacing keeps at most one open cursor per instance.
        if (mCursor != null) closeCursor();
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Builds (mime_type="audio/amr" OR ... OR mime_type="audio/mp4") AND (is_music=1) from the
        // five VRConst types.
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
        // The query can return null; getCount and loadVoiceArray both check for that.
        mCursor = contentResolver.query(base, PROJECTION_DETAIL,
                searchWhere, null, ORDER_BY);

        return mCursor;
    }

    public void loadVoiceArray() {
        // Reset first so a partial count from an earlier failed load does not limit this one.
        mReadCount = -1;

        if (mCursor == null)
            getCursor();

        if (mCursor != null) {
            // These lookups sit outside the try, so a missing column throws to the caller and does
            // not set mReadCount.
            int idColumn = mCursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            int titleColumn = mCursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            int durationColumn = mCursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            int sizeColumn = mCursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
            int filepathColumn = mCursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);

            // Because mReadCount is -1 here, this is the cursor's row count; at 0 nothing is
            // allocated and the VRUtil arrays keep their previous contents.
            int mDBcount = getCount();
            if (mDBcount > 0) {
                log("loadVoiceArray : mDBcount =" + mDBcount);
                // All five arrays are replaced together with the same length, so one index names
                // the same item in each.
                VRUtil.mVoiceItemId = new int[mDBcount];
                VRUtil.mVoiceItemPath = new String[mDBcount];
                VRUtil.mVoiceItemName = new String[mDBcount];
                VRUtil.mVoiceItemDuration = new int[mDBcount];
                VRUtil.mVoiceItemSize = new int[mDBcount];
                int nIndex = 0;
                try {
                    // If moveToFirst fails, the arrays stay allocated with default values, 0 or
                    // null.
                    if (mCursor.moveToFirst()) {
                        // The loop is bounded by the count taken before reading, not by
                        // moveToNext, whose result is ignored.
                        for (; nIndex < mDBcount; nIndex++) {
                            VRUtil.mVoiceItemId[nIndex] = mCursor.getInt(idColumn);
                            VRUtil.mVoiceItemName[nIndex] = mCursor
                                    .getString(titleColumn);
                            VRUtil.mVoiceItemDuration[nIndex] = mCursor
                                    .getInt(durationColumn);
                            VRUtil.mVoiceItemSize[nIndex] = mCursor.getInt(sizeColumn);
                            VRUtil.mVoiceItemPath[nIndex] = mCursor
                                    .getString(filepathColumn);

                            mCursor.moveToNext();
                        }
                    }
                } catch (Exception e) {
                    // nIndex counts only the rows that were read completely; a row that failed
                    // partway may hold some written fields.
                    closeCursor();
                    // Callers bound their loops by getCount(), so they read only the filled rows.
                    mReadCount = nIndex;
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The index refers to the arrays from the last loadVoiceArray. The file's delete result is
     * ignored, the MediaStore row is matched by its DATA path, and the property gets DELETEOK when
     * at least one row was removed and DELETEFAIL otherwise.
     */
    public void deleteRecord(int index) {

        File mSampleFile = new File(VRUtil.mVoiceItemPath[index]);
        mSampleFile.delete();
        
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String where = MediaStore.Audio.Media.DATA + "=?";
        int cnt = contentResolver.delete(base, where, new String[] { VRUtil.mVoiceItemPath[index] });
        
        if(cnt >0 ){
            SystemProperties.set(VRConst.PROPERTY_VOICEMEMO, VRConst.VOICEMEMO_DELETEOK);
        }else{
            SystemProperties.set(VRConst.PROPERTY_VOICEMEMO, VRConst.VOICEMEMO_DELETEFAIL);
        }
        
        
        // Observers of the audio URI are notified whether or not a row was removed.
        mContext.getContentResolver().notifyChange(base, null);
    }
    
    /**
     * Does the same as the index form but takes the path directly, so it does not depend on the
     * loaded arrays.
     */
    public void deleteRecord(String filePath) {
        File mSampleFile = new File(filePath);
        mSampleFile.delete();
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String where = MediaStore.Audio.Media.DATA + "=?";
    
        int cnt = contentResolver.delete(base, where, new String[] { filePath });

        if(cnt >0 ){
            SystemProperties.set(VRConst.PROPERTY_VOICEMEMO, VRConst.VOICEMEMO_DELETEOK);
        }else{
            SystemProperties.set(VRConst.PROPERTY_VOICEMEMO, VRConst.VOICEMEMO_DELETEFAIL);
        }

        mContext.getContentResolver().notifyChange(base, null);       
    }
    
    // deletes an error record's file, then its media store entry
    public int deleteErrorRecord(String mErrorFilePath) {
        int cnt = 0;
        
        File mSampleFile = new File(mErrorFilePath);
        if(mSampleFile.delete()) {          
            ContentResolver contentResolver = mContext.getContentResolver();
            Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String where = MediaStore.Audio.Media.DATA + "=?";        
            cnt = contentResolver.delete(base, where, new String[] { mErrorFilePath });
        } 
           
        return cnt;
    }
    
    private void log(String msg) {
        String TAG = "VoiceRecorder : VoiceDataCollector";
        Log.i(TAG, msg);
        
    }

}
