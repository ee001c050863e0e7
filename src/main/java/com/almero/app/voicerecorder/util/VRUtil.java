/*
 * Static helpers and shared state for the voice recorder: the current save folder and storage
 * checks, per-model defaults, mapping between mime types, content types and file extensions, and
 * unique recording titles built from MediaStore. User settings live in a private preferences file,
 * while scanning, service-mode and record/play states live in a separate multi-process "pref"
 * file. setInitforEachDevice fills the default content type and maximum duration that
 * getContentTypeValue and getFileExtension use for TYPE_FOR_MMS, and the date order that
 * getFileName uses, so it should run before them. bindToService, mConnection, unbindFromService
 * and finishService share a static binding flag and a cached service reference. The ringtone and
 * index helpers read the static voice item arrays.
 */
package com.almero.app.voicerecorder.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.internal.pantech.led.LedInfo;
import com.android.internal.pantech.led.LedManager;
import com.almero.app.voicerecorder.R;
import com.almero.app.voicerecorder.service.VRService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every member is static, so the fields below are process-wide and shared by every caller.
 */
public class VRUtil {
	
	/**
	 * Folder that new recordings go to. loadSaveLocationConfig and setStorageLocationConfig switch
	 * it between the two constant paths, and getFreeSpace measures free space from it.
	 */
	public static String mDataPath = VRConst.mDataPath1;
	/**
	 * Parallel arrays that share one voice index. resetRingtone, isRingtoneByIndex and
	 * getFileIndexByPath read them, so they must hold the index passed in.
	 */
	public static String[] mVoiceItemPath;
	public static int[] mVoiceItemDuration;
	public static int[] mVoiceItemId;
	public static String[] mVoiceItemName;
	public static int[] mVoiceItemSize;

	static final String SHARED_PREFS_NAME = "com.almero.app.voicerecorder_preferences";
	static final String KEY_STORAGE = "storage_location"; 
	static final String KEY_DURATION_LIMIT = "duration_limit"; 
	static final String KEY_DEFAULT_NAME = "default_name";	
	 static final String KEY_SOUND_QUALITY = "sound_quality";

	static final String KEY_RECORD_PICKMODE = "recordpickmode";

	/**
	 * Chooses month-day-year over year-month-day in getFileName. setInitforEachDevice sets it per
	 * model.
	 */
	private static boolean mIsUSDate = true;
	private static boolean mIsBUA = false;

	/**
	 * True between a bindService call and the matching unbindService call. It stops a second bind
	 * from stacking on the same static connection.
	 */
	private static boolean mIsBinding = false;
	/**
	 * Mode handed to the service once the connection comes up. bindToService stores it before
	 * binding because onServiceConnected reads it later, on its own schedule.
	 */
	private static int mServiceControlMode = VRConst.SERVICE_CONTROL_RECORDER;
	
	private static boolean mHasWindowFocusAfterNsec = false;
	/**
	 * Service instance cached by mConnection. It is null until the connection comes up and again
	 * after finishService stops the service or clearVRServiceBinder runs.
	 */
	private static VRService mVRServiceBinder;

	public static int mInitContentType = VRConst.TYPE_AMR;
	public static int mInitMaxduration = 0;
	public static final int mLimitMaxduration = 36000000;

	public static boolean mRecordingPickMode = false;
	public static boolean LED_ON = false;
	public static Toast mToast = null;
	/**
	 * Activities that removeActivities finishes together.
	 */
	public static ArrayList<Activity> ActivityList = new ArrayList<Activity>();
	public static boolean USE_RECORDER_LED = true;

	private static LedManager mLedManager;
	private static Window mWindow = null;
	/**
	 * Projection for audio queries. The trailing numbers are the column positions a cursor built
	 * from it will have.
	 */
	public static String[] stringDB = { MediaStore.Audio.Media._ID, // 0
			MediaStore.Audio.Media.TITLE, // 1
			MediaStore.Audio.Media.DURATION, // 2
			MediaStore.Audio.Media.SIZE, // 3
			MediaStore.Audio.Media.DATA, // 4
			MediaStore.Audio.Media.MIME_TYPE, // 5
	};

	public static boolean checkExternalSDCard() {
		return checkExternalSDCardMount();
	}

	/**
	 * checkMount returns only "mounted" or "false", so in practice this is true only when the
	 * probe file could be written.
	 */
	public static boolean checkInternalSDCard() {
		String stateSd = checkMount(VRConst.mInternalSDCardPath);
		log("checkInternalSDCard : stateSd=" + stateSd);
		boolean bMount = stateSd.equals("mounted") || stateSd.equals("shared");
		return bMount;
	}

	/**
	 * Decides writability by doing a write, not by asking for the storage state. The folder is
	 * created if missing, then a ".probe" file is removed if left over, created and deleted again.
	 * Failing to create the folder, failing to create the probe, or an IOException all give the
	 * string "false".
	 */
	public static String checkMount(String mount) {
		File mountPath = new File(mount);
		if (!mountPath.isDirectory()) {
			if (!mountPath.mkdirs()) {
				return "false";
			}
		}
		File probe = new File(mount, ".probe");
		try {
			if (probe.exists())
				probe.delete();
			if (probe.createNewFile()) {
				probe.delete();
				return "mounted";
			}
		} catch (IOException ex) {
		}
		return "false";
	}

	public static boolean checkExternalSDCardMount() {
		log("checkExternalSDCardMount");
		// Asks the platform for the state of the volume holding the external card path. Any state
		// other than MEDIA_MOUNTED, including read-only, counts as not mounted.
		String state = Environment.getExternalStorageState(new File(VRConst.mExternalSDCardPath));
		if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	public static boolean checkInternalSDCardMount() {
		// Same test as above, but on the primary external storage.
		String state = Environment.getExternalStorageState();
		if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	public static long getFreeSpace() {
		String temp1Path = mDataPath;
		// Strips the app's own subfolders from the save path, so the statistics come from the
		// folder above them.
		String tempPath = temp1Path.replace("voicerecorder/voicerec/", "");
		StatFs fs;
		try {
			fs = new StatFs(tempPath);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// StatFs throws IllegalArgumentException for a path it cannot stat. This method turns
			// that into zero free space.
			return 0;
		}
		// Result is in megabytes: block size in KB, times free blocks, divided by 1024. For
		// example, a 4096-byte block gives 4 KB, and 1000 free blocks give 4000 / 1024 = 3.
		long blocksize = fs.getBlockSize() / 1024;
		long available = fs.getAvailableBlocks();
		long availableSpace = available * blocksize / 1024;
		return availableSpace;
	}

	public static long getAvailSize(String filepath) {
		StatFs fs;
		// Same megabyte calculation as getFreeSpace, but a bad path lets StatFs's
		// IllegalArgumentException reach the caller.
		fs = new StatFs(filepath);
		long blocksize = fs.getBlockSize() / 1024;
		long available = fs.getAvailableBlocks();
		long availableSpace = available * blocksize / 1024;
		return availableSpace;
	}

	// Get the content type from the mime type
	public static int getContentType(String mime_type) {
		// Any unlisted mime type maps to 0. A null argument throws NullPointerException from
		// equals. Both "audio/qcp" and "audio/qcelp" map to TYPE_QCP.
		int contentType = 0;
		if (mime_type.equals("audio/amr"))
			contentType = VRConst.TYPE_AMR;
		else if (mime_type.equals("audio/qcp"))
			contentType = VRConst.TYPE_QCP;
		else if (mime_type.equals("audio/qcelp"))
			contentType = VRConst.TYPE_QCP;
		else if (mime_type.equals("audio/x-qcelp"))
			contentType = VRConst.TYPE_X_QCELP;
		else if (mime_type.equals("audio/mp4"))
			contentType = VRConst.TYPE_MP4;
		else if (mime_type.equals("audio/aac"))
			contentType = VRConst.TYPE_AAC;
		return contentType;
	}

	// Get the mime type from the content type
	public static String getContentTypeValue(int contentTypevalue) {
		// TYPE_FOR_MMS is replaced by the per-device default before the lookup. Unknown values
		// keep "audio/amr". TYPE_QCP always comes back as "audio/qcp", so an "audio/qcelp" input
		// does not survive a round trip through getContentType.
		if (contentTypevalue == VRConst.TYPE_FOR_MMS) {
			contentTypevalue = mInitContentType;
		}

		String contentType = "audio/amr";
		switch (contentTypevalue) {
		case VRConst.TYPE_AMR:
			contentType = "audio/amr";
			break;
		case VRConst.TYPE_QCP:
			contentType = "audio/qcp";
			break;
		case VRConst.TYPE_X_QCELP:
			contentType = "audio/x-qcelp";
			break;
		case VRConst.TYPE_MP4:
			contentType = "audio/mp4";
			break;
		case VRConst.TYPE_AAC:
			contentType = "audio/aac";
			break;
		default:
			break;
		}
		return contentType;
	}

	/** this is used to check which type is recorded. amr or qcp */
	public static String getFileContentType(Context context, String selectedFile) {
		String mime_type = null;
		final String[] COLUMN_DETAIL = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.MIME_TYPE,
				MediaStore.Audio.Media.DATA, };

		log("getFileContentType");
		ContentResolver cr = context.getContentResolver();
		// The path is quoted with appendEscapedSQLString, so quotes inside a file name cannot
		// break the exact DATA match.
		StringBuilder query_path = new StringBuilder(MediaStore.Audio.Media.DATA + " = ");
		DatabaseUtils.appendEscapedSQLString(query_path, selectedFile);
		Cursor cur = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMN_DETAIL, query_path.toString(),
				null, MediaStore.Audio.Media._ID);

		// When several rows share the path, the one with the lowest _ID wins because of the sort
		// order. No row, or a null cursor, leaves the result null.
		if (cur != null) {
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				mime_type = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
			}
			cur.close();
		}
		return mime_type;
	}

	// Get the file extension from the content_type
	public static String getFileExtension(int contentType) {
		// As in getContentTypeValue, TYPE_FOR_MMS takes the per-device default from
		// setInitforEachDevice. Any other unknown type falls back to ".amr".
		if(contentType == VRConst.TYPE_FOR_MMS) {
			contentType = mInitContentType;
		}

		String extension = ".amr";
		switch (contentType) {
		case VRConst.TYPE_AMR:
			extension = ".amr";
			break;
		case VRConst.TYPE_QCP:
		case VRConst.TYPE_X_QCELP:
			extension = ".qcp";
			break;
		case VRConst.TYPE_MP4:
			extension = ".m4a";
			break;
		case VRConst.TYPE_AAC:
			extension = ".aac";
			break;
		}
		return extension;
	}

	// Get the file extension from the mime type
	public static String getFileExtension(String mime_type) {
		// The mime type must not be null. Unknown types fall back to ".amr".
		String extension = ".amr";
		if (mime_type.equals("audio/amr"))
			extension = ".amr";
		else if (mime_type.equals("audio/qcp") || mime_type.equals("audio/x-qcelp"))
			extension = ".qcp";
		else if (mime_type.equals("audio/qcelp"))
			extension = ".qcp";
		else if (mime_type.equals("audio/mp4"))
			extension = ".m4a";
		else if (mime_type.equals("audio/aac"))
			extension = ".aac";
		return extension;
	}

	/**
	 * Builds "<default name>_<8 date digits>", then makeFileName adds a three-digit counter. Each
	 * digit is formatted on its own, so month and day are zero-padded. For example, 5 March 2014
	 * gives "_03052014" in US order and "_20140305" otherwise.
	 */
	public static String getFileName(Context context) {
		Calendar now = new GregorianCalendar();
		String defName = VRUtil.getDefaultName(context);
		String curDateTime;

		if (VRUtil.getDateUSFormat()) {
			// Calendar.MONTH counts from 0, so 1 is added before the month is split into tens and
			// units.
			curDateTime = String.format("_%d%d%d%d%d%d%d%d", (((now.get(Calendar.MONTH) + 1) / 10) % 10),
					((now.get(Calendar.MONTH) + 1) % 10), ((now.get(Calendar.DATE) / 10) % 10),
					(now.get(Calendar.DATE) % 10), ((now.get(Calendar.YEAR) / 1000) % 10),
					((now.get(Calendar.YEAR) / 100) % 10), ((now.get(Calendar.YEAR) / 10) % 10),
					(now.get(Calendar.YEAR) % 10));
		} else {
			curDateTime = String.format("_%d%d%d%d%d%d%d%d", ((now.get(Calendar.YEAR) / 1000) % 10),
					((now.get(Calendar.YEAR) / 100) % 10), ((now.get(Calendar.YEAR) / 10) % 10),
					(now.get(Calendar.YEAR) % 10), (((now.get(Calendar.MONTH) + 1) / 10) % 10),
					((now.get(Calendar.MONTH) + 1) % 10), ((now.get(Calendar.DATE) / 10) % 10),
					(now.get(Calendar.DATE) % 10));
		}

		defName = defName + curDateTime;
		defName = VRUtil.makeFileName(context, defName);

		return defName;
	}

	/**
	 * Finds existing titles that start with the new name, sorted by TITLE in descending order, and
	 * derives the next free counter. When nothing matches, the counter starts at "_001". The
	 * cursor is not null-checked, so a failed query throws.
	 */
	private static String makeFileName(Context ctx, String Name) {
		String ORDER_BY = MediaStore.Audio.Media.TITLE + " DESC";
		final String[] COLUMN_DETAIL = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE };

		Cursor cur;
		ContentResolver cr;
		cr = ctx.getContentResolver();
		cur = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMN_DETAIL,
				MediaStore.Audio.Media.TITLE + " LIKE ?", new String[] { Name + "%" }, ORDER_BY);
		cur.moveToFirst();

		String FinalName;

		if (0 == cur.getCount()) {
			FinalName = Name + "_001";
		} else {
			FinalName = ComposeFileName(cur, Name);
		}

		cur.close();
		return FinalName;
	}

	/**
	 * FindValidName returns true when no title has the three-part numeric form. Its scan moves the
	 * cursor at most one row per iteration over getCount() iterations, so in that case the cursor
	 * ends on the last row and this branch gives "_001". Otherwise the cursor sits on the row with
	 * the highest counter, and the next name is built from that row.
	 */
	private static String ComposeFileName(Cursor cursor, String Name) {
		String FinalName;
		final int SEPERATE_CRITERIA = 2;

		if (true == FindValidName(cursor) && true == cursor.isLast()) {
			FinalName = Name + "_001";
		} else {
			FinalName = makeNextFileName(cursor, SEPERATE_CRITERIA);
		}
		cursor.close();

		return FinalName;
	}

	/**
	 * Splits the cursor's title on "_", adds one to the third part and pads it to three digits.
	 * Example: "Voice_03052014_007" becomes counter 8, tail "008", result "Voice_03052014_008".
	 * From 999 the tail grows to "1000", with no padding.
	 */
	private static String makeNextFileName(Cursor cursor, int SEPERATE_CRITERIA) {
		String NextName = "";
		String Tail;
		int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
		String[] SplitTitle = cursor.getString(titleColumn).split("_");
		AtomicInteger NextTailCount = new AtomicInteger(Integer.parseInt(SplitTitle[SEPERATE_CRITERIA]));
		NextTailCount.incrementAndGet();

		if (NextTailCount.intValue() < 10) {
			Tail = "00" + NextTailCount;
		} else if (NextTailCount.intValue() >= 10 && NextTailCount.intValue() < 100) {
			Tail = "0" + NextTailCount;
		} else {
			Tail = Integer.toString(NextTailCount.intValue());
		}

		// The first two parts come from the found title, not from the requested name, joined with
		// "_" in front of the new tail.
		for (int i = 0; i <= SEPERATE_CRITERIA; i++) {
			if (i < SEPERATE_CRITERIA) {
				NextName = NextName + SplitTitle[i] + "_";
			} else {
				NextName = NextName + Tail;
			}
		}
		return NextName;
	}

	/**
	 * A title qualifies only when it splits into exactly three "_" parts, does not end in "_", and
	 * has a third part of at least three characters that are all digits. Among qualifying titles
	 * it remembers the position of the one with the largest counter. Returns true when none
	 * qualified.
	 */
	private static boolean FindValidName(Cursor cursor) {
		boolean InvalidName = true;
		boolean ContainInvalidChar = false;
		final int SEPERATE_CRITERIA = 2;
		int HighIndex = 0x00000000;
		int tmpCursorPosTemp = 0x00000000;
		cursor.moveToFirst();

		for (int i = 0; i < cursor.getCount(); i++) {
			int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
			String CurrTitle = cursor.getString(titleColumn);
			String[] SplitTitle = cursor.getString(titleColumn).split("_");

			if (SplitTitle.length == 3 && SplitTitle[SEPERATE_CRITERIA].length() >= 3
					&& CurrTitle.charAt(CurrTitle.length() - 1) != '_') {

				for (int j = 0; j < SplitTitle[SEPERATE_CRITERIA].length(); j++) {
					if (Character.isDigit(SplitTitle[SEPERATE_CRITERIA].charAt(j))) {
					} else {
						// A non-digit disqualifies the row. The cursor still advances here,
						// because the continue below skips the move at the end of the iteration.
						if (false == cursor.isLast()) {
							cursor.moveToNext();
						}
						ContainInvalidChar = true;
						break;
					}
				}

				if (true == ContainInvalidChar) {
					ContainInvalidChar = false;
					continue;
				}

				if (Integer.parseInt(SplitTitle[SEPERATE_CRITERIA]) > HighIndex) {
					HighIndex = Integer.parseInt(SplitTitle[SEPERATE_CRITERIA]);
					tmpCursorPosTemp = cursor.getPosition();
					InvalidName = false;
				}
				if (false == cursor.isLast()) {
					cursor.moveToNext();
				}
			} else {
				if (false == cursor.isLast()) {
					cursor.moveToNext();
				}
			}
		}

		// Leaves the cursor on the best row for makeNextFileName to read.
		if (false == InvalidName) {
			cursor.moveToPosition(tmpCursorPosTemp);
		}

		return InvalidName;
	}

	public static boolean getDateUSFormat() {
		return mIsUSDate;
	}

	// [data path setting]
	public static String loadSaveLocationConfig(Context context) {
		// Any stored value other than "0" asks for the external card. If the card is not mounted,
		// the choice falls back to "0" and is written back, so later reads agree with mDataPath.
		String selectedSaveLocation = getStorageLocationConfig(context);

		if (selectedSaveLocation.equals("0")) {
			mDataPath = VRConst.mDataPath1;
		} else if (checkExternalSDCard() == false) {
			mDataPath = VRConst.mDataPath1;
			selectedSaveLocation = "0";
			setStorageLocationConfig(context, selectedSaveLocation);
		} else {
			mDataPath = VRConst.mDataPath2;
			selectedSaveLocation = "1";
		}
		log("loadSaveLocationConfig : selectedSaveLocation = " + selectedSaveLocation);

		return selectedSaveLocation;
	}

	/**
	 * Picks defaults by device model prefix: content type, initial maximum duration, the BUA flag
	 * and the date order. Unmatched models get AMR, 60000, BUA off and year-first dates.
	 */
	public static void setInitforEachDevice(Context context) {
		if (Build.MODEL.startsWith("IM-A910")) {
			USE_RECORDER_LED = false;
		}

		if (Build.MODEL.equals("IM-A830IL")) {
			VRUtil.mInitContentType = VRConst.TYPE_X_QCELP;
			VRUtil.mInitMaxduration = 60000;
			VRUtil.setBUA(false);
			VRUtil.setDateUSFormat(false);
		} else if (Build.MODEL.startsWith("Almero")) {
			VRUtil.mInitContentType = VRConst.TYPE_AMR;
			// Worked number: for AMR, (1232076 − 6) / 1600 = 770.04 seconds, which
			// convertFileSizeToMsec truncates to 770 and returns as 770000.
			VRUtil.mInitMaxduration = VRUtil.convertFileSizeToMsec(mInitContentType, 1232076);		
			VRUtil.setBUA(false);
			VRUtil.setDateUSFormat(true);
		} else if (Build.MODEL.startsWith("ADR")) {
			VRUtil.mInitContentType = VRConst.TYPE_QCP;
			// For QCP, (1232076 − 194) / 1750 = 703.93 seconds, which becomes 703000.
			VRUtil.mInitMaxduration = VRUtil.convertFileSizeToMsec(mInitContentType, 1232076);
			VRUtil.setBUA(true);
			VRUtil.setDateUSFormat(true);
		} else {
			VRUtil.mInitContentType = VRConst.TYPE_AMR;
			VRUtil.mInitMaxduration = 60000;		
			VRUtil.setBUA(false);
			VRUtil.setDateUSFormat(false);
		}
		log("setInitforEachDevice : mInitContentType = "+mInitContentType);
	}

	public static void setBUA(boolean is) {
		if (is) {
			mIsBUA = true;
		} else {
			mIsBUA = false;
		}
	}

	public static boolean getBUA() {
		return mIsBUA;
	}

	public static void setDateUSFormat(boolean isUSFormat) {
		if (isUSFormat) {
			mIsUSDate = true;
		} else {
			mIsUSDate = false;
		}
	}

	/**
	 * Returns true at once when a call is ringing or active and shows a toast. The activity is
	 * finished later: the Handler runs on the calling thread's looper, waits 500 ms, then sleeps a
	 * further second on that same thread before finishing. The list player activity also resets
	 * the stored service mode to recorder.
	 */
	public static boolean detectCallState(Activity activity) {
		final Activity tempActivity = activity;
		boolean tag = false;
		if (isCallState(activity) == true) {
			tag = true;
			showToast(activity, activity.getString(R.string.unable_usingPVM));

			Handler handlerExit = new Handler();
			handlerExit.postDelayed(new Runnable() {
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					log("detectCallState : tempActivity = " + tempActivity);
					if (tempActivity != null) {
						tempActivity.finish();
						if (tempActivity.getLocalClassName().equals("activity.ListPlayerActivity")) {
							VRUtil.setServiceMode(tempActivity, VRConst.SERVICE_CONTROL_RECORDER);
						}
					}
				}
			}, 500);
		}
		return tag;
	}

	/**
	 * Ringing or off-hook both count, whereas isCallConnectedState below accepts off-hook only.
	 */
	public static boolean isCallState(Context mContext) {
		TelephonyManager telephonyManager;
		telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		int callstate = telephonyManager.getCallState();
		if (callstate == TelephonyManager.CALL_STATE_OFFHOOK || callstate == TelephonyManager.CALL_STATE_RINGING) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isCallConnectedState(Context mContext) {
		TelephonyManager telephonyManager;
		telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		int callstate = telephonyManager.getCallState();
		if (callstate == TelephonyManager.CALL_STATE_OFFHOOK) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Private file for user settings, separate from the multi-process "pref" file used for runtime
	 * states.
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void setSDCardErrorFilePath(Context context, String errorFilePath) {
		log("setSDCardErrorFilePath : errorFilePath = " + errorFilePath);
		SharedPreferences prefs = getSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("sdCardErrorFilePath", errorFilePath);
		editor.commit();
	}

	public static String getSDCardErrorFilePath(Context context) {
		SharedPreferences prefs = getSharedPreferences(context);
		return prefs.getString("sdCardErrorFilePath", null);
	}

	/**
	 * "0" is the default and means the internal save path.
	 */
	public static String getStorageLocationConfig(Context context) {
		SharedPreferences prefs = getSharedPreferences(context);
		return prefs.getString(KEY_STORAGE, "0");
	}

	public static void setStorageLocationConfig(Context context, String storageLocation) {
		// A request for the external card is downgraded to "0" when the card is not mounted.
		// mDataPath is then updated to match whatever was stored.
		if (storageLocation.equals("1")) {
			if (checkExternalSDCard() == false) {
				storageLocation = "0";
			}
		}

		SharedPreferences pref = getSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_STORAGE, storageLocation);
		editor.commit();

		if (storageLocation.equals("0")) {
			mDataPath = VRConst.mDataPath1;
		} else {
			mDataPath = VRConst.mDataPath2;
		}
	}
	
	public static int getSoundQualityConfig(Context context) {
		SharedPreferences prefs = getSharedPreferences(context);   
		// The value is stored as a string and defaults to TYPE_MP4. A stored value that is not a
		// number makes parseInt throw.
		String soundQuality = prefs.getString(KEY_SOUND_QUALITY, Integer.toString(VRConst.TYPE_MP4)); 		
		return (Integer.parseInt(soundQuality));
	}
	
	public static void setSoundQualityConfig(Context context, int soundQuality) {
		SharedPreferences pref = getSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_SOUND_QUALITY, Integer.toString(soundQuality));
		editor.commit();
	}
	
	public static String getDefaultName(Context context) {
		SharedPreferences prefs = getSharedPreferences(context);
		return prefs.getString(KEY_DEFAULT_NAME, context.getText(R.string.Voice).toString());
	}

	public static void setDefaultName(Context context, String defaultName) {
		SharedPreferences pref = getSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_DEFAULT_NAME, defaultName);
		editor.commit();
	}

	public static void setMediaScanningState(Context context, boolean state) {
		log("setMediaScanningState : state = " + state);
		// The "pref" file is kept apart from SHARED_PREFS_NAME and holds scanning, service
		// mode and rec/play states.
		SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isMediaScanning", state);
		editor.commit();
	}

	public static boolean getMediaScanningState(Context context) {
		boolean returnValue = false;
		if (context == null) {
			return returnValue;
		} else {
			SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_MULTI_PROCESS);
			returnValue = prefs.getBoolean("isMediaScanning", false);
			log("getMediaScanningState : returnValue = " + returnValue);

			return returnValue;
		}

	}	

	public static boolean getRecordPickModeConfig(Context context) {
		SharedPreferences prefs = getSharedPreferences(context);
		boolean isRecordingPick;
		// Any stored value other than "0" counts as pick mode, and a missing key reads as "0".
		isRecordingPick = !"0".equals(prefs.getString(KEY_RECORD_PICKMODE, "0"));
		return isRecordingPick;
	}

	public static void setRecordPickModeConfig(Context context, boolean isRecordPickMode) {
		String pick;
		if (isRecordPickMode) {
			pick = "1";
		} else {
			pick = "0";
		}

		SharedPreferences pref = getSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_RECORD_PICKMODE, pick);
		editor.commit();
	}

	public static IntentFilter getMediaScannerIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// With a data scheme set, only intents carrying a file: URI match this filter.
		intentFilter.addDataScheme("file");
		return intentFilter;
	}

	public static void registerMediaScannerDetectReceiver(Context context, BroadcastReceiver mReceiver) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.almero.app.voicerecorder.mediascanningdetect");
		if (context != null) {
			// A null context skips registration. The unregister methods skip null the same way,
			// but unregistering a receiver that was never registered throws
			// IllegalArgumentException.
			context.registerReceiver(mReceiver, intentFilter);
		}
	}

	public static void unregisterMediaScannerDetectReceiver(Context context, BroadcastReceiver mReceiver) {
		if (context != null) {
			context.unregisterReceiver(mReceiver);
		}
	}

	public static void registerMediaScannerReceiver(Context context, BroadcastReceiver mReceiver) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		if (context != null) {
		context.registerReceiver(mReceiver, intentFilter);
		}
	}

	public static void unregisterMediaScannerReceiver(Context context, BroadcastReceiver mReceiver) {
		if (context != null) {
		context.unregisterReceiver(mReceiver);
	}
	}

	public static void registerMTPListener(Context context, BroadcastReceiver mxReceiver) {
		IntentFilter mtpFilter = new IntentFilter();
		mtpFilter.addAction(VRConst.ACTION_MTP_DELETE_FILE);
		mtpFilter.addAction(VRConst.ACTION_MTP_INSERT_FILE);
		mtpFilter.addAction(VRConst.ACTION_MTP_UPDATE_FILE);
		if (context != null) {
		context.registerReceiver(mxReceiver, mtpFilter);
	}
	}

	public static void unregisterMTPListener(Context context, BroadcastReceiver mxReceiver) {
		if (context != null) {
		context.unregisterReceiver(mxReceiver);
	}
	}

	/**
	 * Milliseconds to "MM:SS.t". Example: 83456 gives minutes 1, seconds 23 and tenths 834 % 10 =
	 * 4, so "01:23.4". Minutes are not capped, so 125 minutes prints as "125:..".
	 */
	public static String durationToString(int duration) {
		int durM1 = ((duration / 1000 / 60) % 10);
		int durM10 = (duration / 1000 / 60) / 10;
		int durS1 = ((duration / 1000) % 60) % 10;
		int durS10 = ((duration / 1000) % 60) / 10;
		int durMS100 = ((duration / 100) % 10);
		String duration_time = String.format("%d%d:%d%d.%d", durM10, durM1, durS10, durS1, durMS100);
		return duration_time;
	}

	/**
	 * Same as durationToString without the tenths digit, so 83456 gives "01:23".
	 */
	public static String durationToStringS(int duration) {
		int durM1 = ((duration / 1000 / 60) % 10);
		int durM10 = (duration / 1000 / 60) / 10;
		int durS1 = ((duration / 1000) % 60) % 10;
		int durS10 = ((duration / 1000) % 60) / 10;
		String duration_time = String.format("%d%d:%d%d", durM10, durM1, durS10, durS1);
		return duration_time;
	}

	/**
	 * A directory is moved entry by entry into a newly created toFile, then the emptied source is
	 * deleted. If toFile already exists, mkdirs fails and false is returned. A null listFiles
	 * falls back to a single renameTo. A file is moved into toFile's folder, made when missing.
	 */
	public static boolean rename(File fromFile, File toFile) throws IOException {
		if (fromFile.isDirectory()) {
			File[] files = fromFile.listFiles();
			if (files == null) {
				return fromFile.renameTo(toFile);
			} else if (toFile.mkdirs()) {
				for (File from : files) {
					File to = new File(toFile, from.getName());
					if (from.isDirectory()) {
						// A failed nested move returns false at once. Entries already moved stay
						// in toFile and the rest stay in fromFile.
						if (!rename(from, to))
							return false;
					} else {
						if (!from.renameTo(to))
							return false;
					}
				}
				// The source directory can only be deleted once it is empty, that is, once every
				// entry was moved.
				return fromFile.delete();
			}
		} else {
			File toDir = toFile.getAbsoluteFile().getParentFile();
			if (fromFile.getParent() == null || toDir.isDirectory() || toDir.mkdirs()) {
				return fromFile.renameTo(toFile);
			}
		}
		return false;
	}

	public static void screenOn(PowerManager.WakeLock mWakeLock) {
		log("screenOn");	
		// Each call adds one acquire. A reference-counted lock stays held until it has been
		// released as many times as it was acquired, and screenOff releases only once.
		mWakeLock.acquire();
	}

	public static void screenOff(PowerManager.WakeLock mWakeLock) {
		log("screenOff");
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	// [data path setting]
	public static void resetRingtone(Activity activity, int voiceIndex) {
		final String[] COLUMN_DETAIL = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.MIME_TYPE,
				MediaStore.Audio.Media.DATA, };
		String idS = "0";
		Uri uri = null;

		ContentResolver cr = activity.getContentResolver();

		StringBuilder query_path = new StringBuilder(MediaStore.Audio.Media.DATA + " = ");
		DatabaseUtils.appendEscapedSQLString(query_path, VRUtil.mVoiceItemPath[voiceIndex]);

		Cursor cur = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMN_DETAIL, query_path.toString(),
				null, MediaStore.Audio.Media._ID);

		if (cur != null) {
			if (cur.moveToFirst()) {				
				idS = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));			
				uri = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + idS);
			}
			if (uri != null) {
				Settings.System.putString(activity.getContentResolver(), Settings.System.RINGTONE, uri.toString());			
				ContentValues values = new ContentValues();
				values.put(MediaStore.Audio.Media.IS_RINGTONE, "1");

				int updateResult = cr.update(uri, values, null, null);				
				log("resetRingtone : updateResult = "+updateResult);
				RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);						
			}			
			cur.close();
		}
	}

	/**
	 * Compares the _ID of the current default ringtone with mVoiceItemId at voiceIndex. No
	 * ringtone gives false, and an empty cursor is caught as CursorIndexOutOfBoundsException and
	 * also gives false.
	 */
	public static boolean isRingtoneByIndex(Activity activity, int voiceIndex) {
		Uri uri = null;
		boolean result = false;
		uri = RingtoneManager.getActualDefaultRingtoneUri(activity.getApplicationContext(),
				RingtoneManager.TYPE_RINGTONE);

		if (uri != null) {		
			Cursor c = activity.getContentResolver().query(uri,null, null, null, null);				
			c.moveToFirst();
			try{				
			String id = c.getString(c.getColumnIndex(MediaStore.Audio.Media._ID));			
				if(Integer.valueOf(id).intValue() == mVoiceItemId[voiceIndex]) {
					result = true;
				}else {
					result = false;	
				}
			}catch(CursorIndexOutOfBoundsException e) {
				result = false;	
				c.close();
			}
			c.close();
		}
		return result;
	}

	/**
	 * The argument is compared against TITLE, not DATA, as an exact escaped match. A null cursor
	 * or a constraint error gives false, and the error also shows a toast.
	 */
	public static boolean checkSameNameFile(Context context, String filePath) {		
		final String[] COLUMN_DETAIL = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, };
		log("checkSameNameFile");
		ContentResolver cr = context.getContentResolver();
		StringBuilder query_ = new StringBuilder(MediaStore.Audio.Media.TITLE + " = ");
		Cursor cur;
		try {
			DatabaseUtils.appendEscapedSQLString(query_, filePath);
			cur = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMN_DETAIL, query_.toString(), null,
					MediaStore.Audio.Media._ID);
			if (cur != null) {
				if (cur.getCount() > 0) {
					cur.close();
					return true;
				} else {
					cur.close();
					return false;
				}
			}
		}catch (SQLiteConstraintException e) {
			e.printStackTrace();
			showToast(context, context.getString(R.string.rename_failed));
		}
		return false;
	}

	/**
	 * The record and play states live in the multi-process "pref" file so that they can be shared
	 * across processes.
	 */
	public static void setRecInfoState(Context context, int RecStatus) {
		SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("recInfoState", RecStatus);
		editor.commit();
	}

	public static int getRecInfoState(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_MULTI_PROCESS);
		return prefs.getInt("recInfoState", VRConst.NONESTATE);
	}

	public static void setPlayInfoState(Context context, int PlayStatus) {
		SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("playInfoState", PlayStatus);
		editor.commit();
	}	

	public static void setServiceMode(Context context, int ServiceMode) {
		log("setServiceMode : serviceMode = "+ServiceMode);
		SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("serviceMode", ServiceMode);
		editor.commit();
	}

	public static int getPlayInfoState(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_MULTI_PROCESS);
		return prefs.getInt("playInfoState", VRConst.NONESTATE);
	}

	/**
	 * An unset mode reads as 3.
	 */
	public static int getServiceMode(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_MULTI_PROCESS);
		return prefs.getInt("serviceMode", 3);
	}	

	/**
	 * Shared by every bindToService call. On connect it caches the service, pushes the stored
	 * control mode and calls endForeground on it.
	 */
	public static ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, android.os.IBinder binder) {
			Log.e("VRUtil", "onServiceConnected");
			mVRServiceBinder = ((VRService.VRBinder) binder).getService();
			mVRServiceBinder.serviceModeChange(mServiceControlMode);
			mVRServiceBinder.endForeground();
		}

		// The platform calls this only when the service goes away unexpectedly. A normal
		// unbindFromService leaves mVRServiceBinder set.
		public void onServiceDisconnected(ComponentName className) {
			Log.e("VRUtil", "onServiceDisconnected");
			mVRServiceBinder = null;
		}
	};

	/**
	 * Starts the service first when it is not running, so that it is started and not only bound,
	 * and resets both stored states to NONESTATE. Binding happens only once: while mIsBinding is
	 * true, later calls return without changing the control mode.
	 */
	public static void bindToService(Context context, int control_mode) {
		log("bindToService : mIsBinding="+mIsBinding);
		if (!isServiceRunning(context)) {
			Intent intent = new Intent(context, VRService.class);
			context.startService(intent);
			setRecInfoState(context, VRConst.NONESTATE);
			setPlayInfoState(context, VRConst.NONESTATE);		
			log("bindToService : startService");
		}

		if (mIsBinding) {
			return;
		} else {
			mServiceControlMode = control_mode;		
			log("bindToService : serviceMode = "+mServiceControlMode);
			Intent bindIntent = new Intent(context, VRService.class);
			context.bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
			setServiceMode(context, control_mode);
			mIsBinding = true;
		}
	}

	/**
	 * Does nothing unless a bind is outstanding. The cached binder is kept, so call
	 * clearVRServiceBinder when it must be dropped.
	 */
	public static void unbindFromService(Context context) {
		log("unbindFromService : mIsBinding =  " + mIsBinding
				+ ", ServiceMode = " + mServiceControlMode);
		if (mIsBinding) {
			context.unbindService(mConnection);
			mIsBinding = false;
		}		
	}

	public static VRService getVRServiceBinder() {
		return mVRServiceBinder;
	}

	public static void clearVRServiceBinder() {
		mVRServiceBinder = null;
	}


	public static boolean isServiceBinding() {
		return mIsBinding;
	}

	// Check whether running service or not
	public static boolean isServiceRunning(final Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo svc : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (VRService.class.getName().equals(svc.service.getClassName()))
				return true;
		}
		return false;
	}

	// Stop the service when it is neither recording nor playing
	public static void finishService(Context context) {
		int recInfoState = VRConst.NONESTATE;
		log("finishService : ServiceMode =  " + getServiceMode(context) + ", RecInfo = " + getRecInfoState(context)
				+ ", PlayInfo = " + getPlayInfoState(context));
		if (isServiceRunning(context)) {
			if (getVRServiceBinder() != null) {
				if (getServiceMode(context) == VRConst.SERVICE_CONTROL_RECORDER) {
					recInfoState = getVRServiceBinder().getRecordingState();
				} else {
					recInfoState = getVRServiceBinder().getPlayerState();
				}
			} else {
				recInfoState = VRConst.NONESTATE;
			}

			if (recInfoState == VRConst.NONESTATE) {
				setServiceMode(context, VRConst.SERVICE_CONTROL_RECORDER);
				Intent stopintent = new Intent(context, VRService.class);
				context.stopService(stopintent);
				mVRServiceBinder = null;
			}
			log("finishService : mVRServiceBinder =  " + mVRServiceBinder);
		}
	}

	public static void setHasWindowFocusAfterNsec(boolean hasFocus) {
		mHasWindowFocusAfterNsec = hasFocus;
	}

	public static boolean hasWindowFocusAfterNsec() {
		return mHasWindowFocusAfterNsec;
	}

	/**
	 * Reads the first line of the kernel's battery capacity file; the directory depends on the SDK
	 * level. Example: contents "57\n" give 57. An empty file, a missing file, a read error or a
	 * non-number all return the default of 100.
	 */
	public static int getBatteryLevel() {
		int batteryLevel = 100;
		String batteryText = "";
		File batteryFile;
		InputStream fis = null;
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			batteryFile = new File("/sys/class/power_supply/battery", "capacity");
		} else{
			batteryFile = new File("/sys/class/power_supply/batterys", "capacity");
		}

		try {
			fis = new FileInputStream(batteryFile);
			int availableByte = fis.available();
			if (availableByte == 0) {
				return batteryLevel;
			}
			byte[] data = new byte[availableByte];
			fis.read(data);
			String[] lines = new String(data).split("\n");
			log("getBatteryLevel : "+ lines[0]);
			batteryText = lines[0];
			batteryLevel = Integer.parseInt(batteryText);
		} catch (NumberFormatException nfe1) {
			nfe1.printStackTrace();
		} catch (FileNotFoundException fnfe1) {
			fnfe1.printStackTrace();
		} catch (IOException ioe1) {
			ioe1.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return batteryLevel;
	}

	/**
	 * Searches mVoiceItemPath after loadVoiceArray for an exact path match. When nothing matches,
	 * the loop ends at getCount(), so the result equals the item count, not −1.
	 */
	public static int getFileIndexByPath(Context context, String Path) {
		int fileIndex;
		VoiceDataCollector voiceDataCollector = new VoiceDataCollector(context);
		voiceDataCollector.loadVoiceArray();
		for (fileIndex = 0; fileIndex < voiceDataCollector.getCount(); fileIndex++) {
			if (VRUtil.mVoiceItemPath[fileIndex].equals(Path)) {
				break;
			}
		}
		voiceDataCollector.closeCursor();
		return fileIndex;
	}

	/**
	 * Prepares a throwaway MediaPlayer just to read the duration. Any failure leaves −1, and the
	 * player is released on every path.
	 */
	public static long getFileDuration(String path) {
		long result = -1;
		log("getFileDuration : filePath = " + path);
		MediaPlayer temp_mp = new MediaPlayer();	
		try {
			temp_mp.setDataSource(path);
			temp_mp.prepare();
			result = temp_mp.getDuration();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			temp_mp.release();
		}
		return result;
	}
	
	public static long getFileDuration(File file) {
		long result = -1;	
		log("getFileDuration : file.getAbsolutePath() = " + file.getAbsolutePath());
		MediaPlayer temp_mp = new MediaPlayer();	
		FileInputStream is = null;
		try {
			is = new FileInputStream(file);
			// Uses the stream's file descriptor instead of a path. The stream is closed only after
			// the player is released.
			temp_mp.setDataSource(is.getFD());
			temp_mp.prepare();
			result = temp_mp.getDuration();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			temp_mp.release();
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	// Check Name 
	public static boolean validName(String name) {
		if (name.contains("\\") || name.contains("\"") || name.contains("/") || name.contains(":")
				|| name.contains("*") || name.contains("?") || name.contains("'") || name.contains("\ufffd\ufffd")
				|| name.contains("<") || name.contains(">") || name.contains("|") || name.contains("\n")) {
			return false;
		} else {
			return true;
		}
	}	

	// Check Name  (underbar _)
	public static boolean validTitleName(String name) {
		if (name.contains("\\") || name.contains("\"") || name.contains("/") || name.contains(":")
				|| name.contains("*") || name.contains("?") || name.contains("'") || name.contains("\ufffd\ufffd")
				|| name.contains("<") || name.contains(">") || name.contains("|")
				|| name.contains("_") || name.contains("\n")) {
			return false;
		} else {
			return true;
		}
	}

	public static int getInvalidIndex(String name) {
		log("validName");
		int index = 0;
		index = name.indexOf("\\") + name.indexOf("\"") + name.indexOf("/") + name.indexOf(":") + name.indexOf("*")
				+ name.indexOf("?") + name.indexOf("\ufffd\ufffd") + name.indexOf("<") + name.indexOf(">");
		return index;
	}

	/**
	 * Drops the last char, as a backspace would. An empty input stays empty.
	 */
	public static String cutBackString(String mTempString) {
		String cutstring;
		// keypad delete string
		if (mTempString.length() > 0) {
			cutstring = mTempString.substring(0, mTempString.length() - 1); // Cut
																			// Off
																			// Ones
																			// digit.
			if (cutstring.length() == 0) {
				cutstring = "";
			}
		} else {
			cutstring = "";
		}
		return cutstring;
	}

	/**
	 * Estimates recording time from a byte budget by subtracting a header size and dividing by a
	 * bytes-per-second rate. QCP types use 194 and 1750; AMR and all other types use 6 and 1600.
	 */
	public static int convertFileSizeToMsec(int contentType, int freeSpace) {
		int headsize;
		double sec;
		int bytepersec;
		switch (contentType) {
		case VRConst.TYPE_QCP:
		case VRConst.TYPE_X_QCELP:
			headsize = 194;
			bytepersec = 1750;
			break;
		case VRConst.TYPE_AMR:
			headsize = 6;
			bytepersec = 1600;
			break;
		default:
			headsize = 6;
			bytepersec = 1600;
			break;
		}

		sec = (double) (freeSpace - headsize) / bytepersec;
		log("convertFileSizeToMsec : sec=" + sec);
		// The cast binds before the multiply, so the result is whole seconds times 1000. Example:
		// (10000 − 6) / 1600 = 6.25 gives 6000. A budget below the header size gives a negative
		// value.
		return (int) sec * 1000;
	}

	public static void recordLEDStart(Context context) {
	}

	public static void recordLEDStop() {
	}

	public static int getPxFromDip(Context context, int getValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		log("getPxFromDip : density = " + scale);
		// Truncates toward zero. Example: 10 dip at density 1.5 gives 15 px, and 7 dip gives 10
		// px.
		int setPixel = (int) (getValue * scale);
		return setPixel;
	}

	public static void setRecordPickMode(boolean RecordPickMode) {
		VRUtil.mRecordingPickMode = RecordPickMode;
	}

	public static boolean getRecordPickMode() {
		return VRUtil.mRecordingPickMode;
	}

	/**
	 * Only builds the intent, pinned to the transfer package; the caller must start it. Transfer
	 * mode, target directories and file paths travel as extras.
	 */
	public static Intent VRTransferServiceStart(int transmode, ArrayList<String> selectedFileList, ArrayList<String> destDir) {
		Intent i = new Intent("com.almero.app.voicetransferservice");
		i.setPackage("com.almero.app.voicetransferservice");
		i.putExtra("TRANSMODE", transmode);
		i.putStringArrayListExtra("DIRECTORYLIST", destDir);
		i.putStringArrayListExtra("FILELIST", selectedFileList);
		return i;
	}

	public static boolean getVRTransferServiceExsit(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at no more than 50 running services, matching by package name.
		List<ActivityManager.RunningServiceInfo> svcList = am.getRunningServices(50);
		ActivityManager.RunningServiceInfo svcInfo = null;
		boolean result = false;
		for (int idx = 0; idx < svcList.size(); idx++) {
			svcInfo = svcList.get(idx);
			if (svcInfo.service.getPackageName().equals("com.almero.app.voicetransferservice")) {
				result = true;
				break;
			}
		}
		return result;
	}

	private static void checkTempFile() {
		File dataPath = new File(VRConst.mDataPath1);

		for (int i = 0; i < 2; i++) {
			if (dataPath.exists()) {
				File[] filelist = dataPath.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return name.endsWith(".temp");
					}
				});
				int fileCount = filelist.length;

				for (int j = 0; j < fileCount; j++) {					
					if (filelist[j].getAbsoluteFile().exists()) {
						filelist[j].getAbsoluteFile().delete();
					}
				}
				
			}			
			dataPath = new File(VRConst.mDataPath2);
		}
	}

	/**
	 * True when the secret settings provider holds a row for the safe box package. A missing
	 * provider gives a null cursor and so false.
	 */
	public static boolean checkSecretSafeBox(Context context) {
		Uri CONTENT_URI_SECRET;
		final String[] PROJECTION_DETAIL = { "package_name" };
		boolean bSafeLock = false;
		CONTENT_URI_SECRET = Uri.parse("content://com.almero.app.secret.settings/table_secret_apps_settings");
		String searchWhere = "package_name LIKE ?";
		String[] searchKeyword = { "com.almero.app.safebox" };
		Cursor cursor = context.getApplicationContext().getContentResolver().query(CONTENT_URI_SECRET, PROJECTION_DETAIL, searchWhere, searchKeyword, null);
		if (cursor == null) {
			return false;
		} else {
			if (cursor.getCount() > 0) {
				bSafeLock = true;
			}
			cursor.close();
		}
		return bSafeLock;
	}

	/**
	 * Applies the flag to every task this app owns.
	 */
	public static void setLockRecentApp(Context context, boolean set) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.AppTask task : am.getAppTasks()) {
			task.setExcludeFromRecents(set);
		}
	}
	
	/**
	 * Same provider query as checkSecretSafeBox, but keyed on this app's own package name.
	 */
	public static boolean checkSecretVoiceRecorder(Context context) {
		Uri CONTENT_URI_SECRET;
		final String[] PROJECTION_DETAIL = { "package_name" };
		boolean bSafeLock = false;
		CONTENT_URI_SECRET = Uri.parse("content://com.almero.app.secret.settings/table_secret_apps_settings");
		String searchWhere = "package_name LIKE ?";
		String[] searchKeyword = { context.getPackageName() };
		Cursor cursor = context.getApplicationContext().getContentResolver().query(CONTENT_URI_SECRET, PROJECTION_DETAIL, searchWhere, searchKeyword, null);
		if (cursor == null) {
			return false;
		} else {
			if (cursor.getCount() > 0) {
				bSafeLock = true;
			}
			cursor.close();
		}
		return bSafeLock;
	} 

	/**
	 * True only when the system secret-mode property is 1 and the safe box reports its unlock flag
	 * as non-zero.
	 */
	public static boolean isSecretModeUnLock(Context mContext) {
		boolean isSecretMode = isSecretMode();
		boolean isUnlockInSecretMode = isSecretBoxUnlockInSecretMode(mContext);		
		return isSecretMode && isUnlockInSecretMode;
	}

	private static boolean isSecretMode() {
		int secret_mode = android.os.SystemProperties.getInt("persist.sky.kg.secretmode", 0);
		if (secret_mode == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads column 0 of the first row. A missing provider or an empty result counts as locked.
	 */
	private static boolean isSecretBoxUnlockInSecretMode(Context mContext) {
		int ret = 0;
		Cursor c = mContext.getContentResolver().query(Uri.parse("content://com.almero.app.safebox/settings"),
				new String[] { "setting_secret_mode_unlock" }, null, null, null);
		if (c != null && c.moveToFirst()) {
			ret = c.getInt(0);
		}
		if (c != null)
			c.close();

		return ret != 0;
	}

	/**
	 * Cancels the previous toast first, so quick repeated calls replace the message instead of
	 * queueing it.
	 */
	public static void showToast(Context ctx, CharSequence msg) {
		ContextThemeWrapper pContext = new ContextThemeWrapper(ctx, 16974597);
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(pContext, msg, Toast.LENGTH_SHORT);
		mToast.show();
	}

	public static void ThreadSleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sleeps on the calling thread until at least 1000 ms have passed since startTime. Example:
	 * started 300 ms ago, it sleeps 700 ms. Past one second it returns at once.
	 */
	public static void guarentee1SecSleep(long startTime) {
		long now = System.currentTimeMillis();
		long reOpenPauseTime = 1000 - (now - startTime);
		if (reOpenPauseTime > 0) {
			log("Sleep:" + reOpenPauseTime);
			ThreadSleep(reOpenPauseTime);
		}
	}	

	private static void log(String msg) {
		String TAG = "VoiceRecorder : VRUtil";
		Log.i(TAG, msg);
	}

	/**
	 * Finishes every registered activity, then clears the list so that the references are not
	 * kept.
	 */
	public static void removeActivities() {
		if (ActivityList.size() > 0) {
			for (int i = 0; i < ActivityList.size(); i++) {
				Activity activity = ActivityList.get(i);
				activity.finish();
			}
			ActivityList.clear();
		}
	}

	/**
	 * LED_ON stops a second post while one is active. mLedManager is fetched here and then reused
	 * by stopLED.
	 */
	public static void startLED(Context context) {
		if (LED_ON == false) {		
			mLedManager = (LedManager) context.getSystemService("led");
			int[] colorLedInfo = { 0xFF0000 };
			LedInfo info = new LedInfo(LedInfo.APPID_RECORDING, colorLedInfo, 0, 0);
			mLedManager.postEvent(info, 0);
			LED_ON = true;
		}
	}

	/**
	 * Does nothing unless startLED posted an event, which also guarantees that mLedManager is set.
	 */
	public static void stopLED() {
		if (LED_ON == true) {
			mLedManager.removeEvent(LedInfo.APPID_RECORDING);
			LED_ON = false;
		}
	}

	/**
	 * Reads, edits and writes back the window's attributes so that the change takes effect.
	 */
	public static void setKeyguardWallpaper(boolean _enabled, Window dialog) {
		if (dialog != null) {
			WindowManager.LayoutParams params = dialog.getAttributes();
			if (_enabled) {
				// Toggles this single flag and leaves the others as they are. A null
				// window is ignored.
				params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER;
			} else {
				params.flags &= (~WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
			}
			dialog.setAttributes(params);
		}
	}
	
	public static void setKeyguardFlagBack(Activity activity) {
		// The window of the activity asking, not of an earlier one.
		mWindow = activity.getWindow();
		if (mWindow != null) {
			WindowManager.LayoutParams params = mWindow.getAttributes();
			// Clears the flag that setKeyguardWallpaper sets.
			params.flags &= (~WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
			mWindow.setAttributes(params);
		}
	}
	
	/**
	 * Any code point outside the Basic Multilingual Plane counts as an emoji. At a high surrogate,
	 * codePointAt returns the whole pair, so the first such character ends the scan. Other
	 * characters are compared against the VRConst.emojiIcons list.
	 */
	public static boolean hasEmoji(CharSequence source) {
		boolean returnValue = false;	
		int size = source.length();
		for(int i = 0; i < size; i++) {
			char c = source.charAt(i);
			int codePoint = Character.codePointAt(source, i);

			if(Character.isSupplementaryCodePoint(codePoint)) {
				return true;
			}else {
				for(int icon: VRConst.emojiIcons) {
					if(codePoint == icon) {
						return true;
					}
				}
			}

		}
		return returnValue;
	}

}
