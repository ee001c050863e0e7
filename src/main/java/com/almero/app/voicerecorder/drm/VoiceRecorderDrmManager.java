/*
 * Decides whether a media file is DRM content by asking one lazily built, shared DrmManagerClient
 * whether it can handle the file's path. The cursor overload reads the path from the MediaStore
 * DATA column of the cursor's current row and hands it to the path overload.
 */
package com.almero.app.voicerecorder.drm;

import android.content.Context;
import android.database.Cursor;
import android.drm.DrmManagerClient;
import android.provider.MediaStore;
import android.util.Log;

public class VoiceRecorderDrmManager {
	/**
	 * Shared by every caller and built once, from the application of the first context passed in.
	 */
	protected static DrmManagerClient mDrmManagerClient = null;

	public static boolean isDrmContents(Context context, String drmPath) {
		boolean ret = false;
		Log.i("VoiceRecorderDrmManager", "isDrmContents : drmPath = " +drmPath);
		if(null == drmPath) {
			return ret;
		} else {
			if (null == mDrmManagerClient) {
				mDrmManagerClient = new DrmManagerClient(context.getApplicationContext());
			}

			try {
				// A null MIME type leaves the client to judge by path alone; if the client rejects
				// the path with IllegalArgumentException, the result is false.
				ret = mDrmManagerClient.canHandle(drmPath, null);
			} catch (IllegalArgumentException e) {
				return ret;
			}
			Log.i("VoiceRecorderDrmManager", "isDrmContents : ret = " +ret);
		}
		return ret;
	}
	
	public boolean isDrmContents(Context context, Cursor cursor) {
		String drmPath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
		return isDrmContents(context, drmPath);
	}
}
