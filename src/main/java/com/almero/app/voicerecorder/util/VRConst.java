/*
 * Holds the constants shared by the recorder's classes: broadcast actions, intent and bundle keys,
 * MIME types, mode and state codes, notification ids, storage paths and the values written to a
 * system property. The MediaStore queries in VoiceDataCollector and VoiceItems filter on the
 * AUDIO_* types. Their delete helpers write PROPERTY_VOICEMEMO with VOICEMEMO_DELETEOK or
 * VOICEMEMO_DELETEFAIL, and MediaScannerReceiver sends ACTION_MEDIA_SCANNING_DETECT. Literal
 * constants are compile-time constants, so the compiler copies them into each class that uses
 * them. The storage paths call into the platform, so they are computed once when this interface is
 * initialized.
 */
package com.almero.app.voicerecorder.util;

import android.os.Environment;

public interface VRConst {

    public static final String TAG = "VoiceRecorder";

    public static final String PACKAGE_STRING = "com.almero.app.voicerecorder";
    public final static String SAFEBOX_VR_PACKAGE_STRING = "com.almero.app.safebox.view.voicerec";
    
    /**
     * These three are extra key names; the TRANSMODE key is used with one of the four
     * INTENT_EXTRA_TRANSMODE_* values, 1 to 4.
     */
    public final static String INTENT_EXTRA_NAME_TRANSMODE = "TRANSMODE";
    public final static String INTENT_EXTRA_NAME_FILELIST = "FILELIST";
    public final static String INTENT_EXTRA_NAME_DIRECTORYLIST = "DIRECTORYLIST";
    public final static int INTENT_EXTRA_TRANSMODE_IMPORT = 1;
    public final static int INTENT_EXTRA_TRANSMODE_EXPORT = 2;
    public final static int INTENT_EXTRA_TRANSMODE_COPY = 3;
    public final static int INTENT_EXTRA_TRANSMODE_MOVE = 4;
    
    /**
     * Evaluates to 1024*1024*10 = 10,485,760, a byte count held as a long.
     */
    public final static long AVAIL_MB = 1024*1024*10;

    /**
     * AMR, QCP, QCELP, X_QCELP and MP4 make up the MIME filter of both MediaStore queries; AAC and
     * 3GPP are declared here but are not part of that filter.
     */
    public final static String AUDIO_AMR = "audio/amr";
    public final static String AUDIO_QCP = "audio/qcp";
    public final static String AUDIO_QCELP = "audio/qcelp";
    public final static String AUDIO_X_QCELP = "audio/x-qcelp";
    public final static String AUDIO_MP4 = "audio/mp4";
    public final static String AUDIO_AAC = "audio/aac";
    public final static String AUDIO_3GPP = "audio/3gpp";
    
    /**
     * Mode codes run from 0 to 4 but are not declared in numeric order, so compare them by
     * constant name and never by position.
     */
    public final static int UPLOAD_MODE = 1;
    public final static int DELETE_MODE = 0;
    public final static int EXPORT_MODE = 2;
    public final static int IMPORT_MODE = 3;
    public final static int SHARE_MODE = 4;
    
    /**
     * The type codes are distinct, but TYPE_MP4 (555) is declared before TYPE_AAC (444), so their
     * order here does not follow their values.
     */
    public final static int TYPE_AMR = 111;
    public final static int TYPE_QCP = 222;
    public final static int TYPE_X_QCELP = 333;
    public final static int TYPE_MP4 = 555;
    public final static int TYPE_AAC = 444;
    public final static int TYPE_FOR_MMS = 666;
    
    public final static int RECORDSTATE = 1;
    public final static int PLAYSTATE = 1;
    public final static int PAUSESTATE = 2;
    public final static int NONESTATE = 3;

    public final static int SERVICE_CONTROL_RECORDER = 1;
    public final static int SERVICE_CONTROL_PLAYER = 2; 
    
    public final static int LOWBATTERY_VALUE_5 = 5;
    public final static int LOWBATTERY_VALUE_10 = 10;

    public final static int LOADING_PROGRESS_CANCEL = 0;
    public final static int LOADING_PROGRESS_UPDATE = 1;
    public final static int LOADING_PROGRESS_DISMISS= 2;
    public final static int LOADING_PROGRESS_START = 3;

    public final static int AUTOANSWER_RECORDING_NOTIFICATION = 11;
    
    public final static int MEDIA_MAX_DURATION_GAP = 70;
    public final static int MEDIA_PLAY_DURATION_GAP = 80;
    
    public final static int ICON_ID_INDUCTION_BUTTON = 2;
    
    public final static int DIALOG_SAVE_LOCATION = 0;
    
    /**
     * Boolean flags are compile-time constants, so changing one takes effect only in classes that
     * are compiled again.
     */
    public final static boolean USE_LIMIT_RECORDING = true;
    
    public final static boolean SAFESHOW = true;
    public final static int REQUESTCODE_STARTACTIVITY = 1;
    public final static int REQUESTCODE_SAFELOCKACTIVITY = 2;
    
    public final static String SAFEBOX_LOCK_PACKAGE_STRING = "com.almero.app.safebox.lockscreen";
    
    /**
     * An absolute path that ends in a slash, so file names can be appended directly.
     */
    public final static String mSafeboxPath = "/data/safe_contents/Voicerec/"; 
    
    /**
     * Read from the platform when VRConst is initialized, not at each use; the returned path has
     * no trailing slash, which is why the data paths below begin with "/".
     */
    public final static String mInternalSDCardPath = Environment.getExternalStorageDirectory().toString();
    
    /**
     * If the variable is unset, getenv returns null and String.valueOf turns it into the text
     * "null", which then becomes the start of mDataPath2.
     */
    public final static String mExternalSDCardPath = String.valueOf(System.getenv("SECONDARY_STORAGE")); // the second card, named by the host
    
    /**
     * For an internal directory /sdcard this yields /sdcard/voicerecorder/voicerec/, with a
     * trailing slash for appending file names.
     */
    public final static String mDataPath1 = mInternalSDCardPath + "/voicerecorder/voicerec/";
    
    public final static String mDataPath2 = mExternalSDCardPath + "/voicerecorder/voicerec/";
    
    /**
     * The system property key that the delete helpers write with SystemProperties.set.
     */
    public static final String PROPERTY_VOICEMEMO = "com.almero.ui.voicememostat";

    public final static boolean SKY_RECORD_LED = true;
    
    public final static boolean SKY_RECORD_LED_COLOR = false;
    
    /**
     * The VOICEMEMO_* values are stored as text in PROPERTY_VOICEMEMO; the shown code writes only
     * DELETEOK and DELETEFAIL.
     */
    public final static String VOICEMEMO_IDLE = "0x0000";
    
    public final static String VOICEMEMO_NONE = "0x0001";

    public final static String VOICEMEMO_RECORDOK = "0x0002";

    public final static String VOICEMEMO_RECORDFAIL = "0x0001";

    public final static String VOICEMEMO_RECORDING = "0x0004";

    public final static String VOICEMEMO_DELETEOK = "0x0200";
    
    public final static String VOICEMEMO_DELETEFAIL = "0x0100";

    public final static String VOICEMEMO_PLAYOK = "0x0020";

    public final static String VOICEMEMO_PLAYFAIL = "0x0010";

    public final static String VOICEMEMO_PLAY_ING = "0x0040";

    /**
     * Storage choices are held as the strings "1" and "0", not as ints, so compare them with
     * equals.
     */
    public final static String SD_CARD = "1";

    public final static String INTERNAL_MEMORY = "0";
    
    public final static boolean DEBUG = true;
    
    public final static int CALLERTYPE = 0;

    /**
     * Custom broadcast actions in the app's own package namespace, so they cannot collide with
     * platform actions.
     */
    public static final String ACTION_HANDLE_EXCEPTION = "com.almero.app.voicerecorder.HANDLE_EXCEPTION";
    public static final String ACTION_CANCEL_POPUP_FINISH = "com.almero.app.voicerecorder.finishCancelPopup";
    
    public static final String STATE_ACTION_HANDLE_EXCEPTION_RECORDER = "com.almero.app.voicerecorder.HANDLE_EXCEPTION_RECORDER";
    public static final String STATE_ACTION_HANDLE_EXCEPTION_PLAY_STOP = "com.almero.app.voicerecorder.HANDLE_EXCEPTION_PLAY_STOP";
    public static final String STATE_ACTION_HANDLE_EXCEPTION_PLAY_PAUSE = "com.almero.app.voicerecorder.HANDLE_EXCEPTION_PLAY_PAUSE";

    public static final String ACTION_RECORDER_ACTIVITY_FINISH = "com.almero.app.voicerecorder.finishRecorderActivity" ;
    public static final String ACTION_LISTPLAYER_ACTIVITY_FINISH = "com.almero.app.voicerecorder.finishListPlayerActivity";
    
    /**
     * Request codes 0 to 2 are distinct, so a result handler can tell apart the three safebox
     * fingerprint requests.
     */
    public final static int REQUEST_FINGERSCAN_VIEWSAFEBOX = 0;
    public final static int REQUEST_FINGERSCAN_MOVESAFEBOX = 1;
    public final static int REQUEST_FINGERSCAN_MOVESEFEBOX_MULTY = 2;
    
    public final static int DIALOG_EDIT_SAVE_WAY = 1;
    public final static int DIALOG_EDIT_OVERWRITE_SELECTED = 0;
    public final static int DIALOG_EDIT_NEWFILE_SELECTED = 1;
    
    
    /**
     * KEY_PROPERTY names a system property; the two ACTION_BUMPER_* strings are broadcast actions.
     */
    public static final String KEY_PROPERTY = "persist.finger.bumper.state";
    public static final String ACTION_BUMPER_ON = "com.almero.app.fingerscan.bumper.test.on";
    public static final String ACTION_BUMPER_OFF = "com.almero.app.fingerscan.bumper.test.off";

    public final static int ATTACH_REQUEST = 7; 
    
    public final static String VRTRANSFER_SERVICE_ACTION = "com.almero.app.voicetransferservice";
    
    /**
     * Keys for values saved in a Bundle.
     */
    public final static String KEY_AA_PRE_FINISHED_ITEM_ID_BUNDLE = "aapreFinishedItemId";
    public final static String KEY_AA_PRE_FINISHED_ITEM_INDEX_BUNDLE = "aapreFinishedItemIndex";
    public final static String KEY_AA_PRE_FINISHED_LIST_COUNT_BUNDLE = "aapreFinishedListCount";
    
    /**
     * The pick-mode keys differ from the three above, so both sets can be stored in the same
     * Bundle without overwriting each other.
     */
    public final static String KEY_AA_PRE_FINISHED_ITEM_ID_FOR_PICK_MODE_BUNDLE = "aapreFinishedItemIdForPickMode";
    public final static String KEY_AA_PRE_FINISHED_ITEM_INDEX_FOR_PICK_MODE_BUNDLE = "aapreFinishedItemIndexForPickMode";
    public final static String KEY_AA_PRE_FINISHED_LIST_COUNT_FOR_PICK_MODE_BUNDLE = "aapreFinishedListCountForPickMode";

    /**
     * Key for one of the SERVICE_NOTI_* state values 1 to 5 below.
     */
    public final static String SERVICE_NOTI_ICON_BUTTON = "SERVICE_NOTI_ICON_BUTTON";
    public final static int SERVICE_NOTI_RECORDING = 1;
    public final static int SERVICE_NOTI_RECORD_PAUSE = 2;
    public final static int SERVICE_NOTI_IDLE = 3;
    public final static int SERVICE_NOTI_PLAYING = 4;
    public final static int SERVICE_NOTI_PLAY_PAUSE = 5;

    /**
     * Each button string equals its constant's name, so the six are distinct from one another and
     * from SERVICE_NOTI_ICON_BUTTON.
     */
    public final static String SERVICE_NOTI_REC_BUTTON = "SERVICE_NOTI_REC_BUTTON";
    public final static String SERVICE_NOTI_STOP_BUTTON = "SERVICE_NOTI_STOP_BUTTON";
    public final static String SERVICE_NOTI_PAUSE_BUTTON = "SERVICE_NOTI_PAUSE_BUTTON";
    public final static String SERVICE_NOTI_PLAY_BUTTON = "SERVICE_NOTI_PLAY_BUTTON";
    public final static String SERVICE_NOTI_CANCEL_BUTTON = "SERVICE_NOTI_CANCEL_BUTTON";
    public final static String SERVICE_NOTI_CLOSE_BUTTON = "SERVICE_NOTI_CLOSE_BUTTON";
    
    // action related with MTP
    public static final String ACTION_MTP_UPDATE_FILE = "android.mtp.action.MTP_UPDATE_FILE";
    /**
     * These MTP actions use the android.mtp namespace instead of the app's package prefix.
     */
    public static final String ACTION_MTP_INSERT_FILE = "android.mtp.action.MTP_INSERT_FILE";
    public static final String ACTION_MTP_DELETE_FILE = "android.mtp.action.MTP_DELETE_FILE";
    
    /**
     * Sent by MediaScannerReceiver both when scanning starts and when it finishes.
     */
    public static final String ACTION_MEDIA_SCANNING_DETECT = "com.almero.app.voicerecorder.mediascanningdetect";
    
    // Unicode code points treated as emoji
    public final static int[] emojiIcons = new int[] {       
       169, 174, 8252, 8265, 8482, 8505,
       8600, 8601, 8617, 8618, 8986, 8987,
       9193, 9194, 9195, 9196, 9200, 9203,
       9410, 9642, 9643, 9723, 9724, 9725,
       9726, 9728, 9729, 9745, 9748, 9749,
       9757, 9786, 9800, 9801, 9802, 9803,
       9804, 9805, 9806, 9807, 9808, 9809,
       9810, 9811, 9830, 9832, 9851, 9855,
       9875, 9888, 9889, 9898, 9899, 9917,
       9918, 9924, 9925, 9934, 9940, 9962,
       9970, 9971, 9973, 9978, 9981, 9986,
       9989, 9992, 9993, 9994, 9995, 9996,
       9999, 10002, 10004, 10006, 10024, 10035,
       10036, 10052, 10055, 10060, 10062, 10067,
       10068, 10069, 10071, 10084, 10133, 10134,
       10135, 10145, 10160, 10175, 10548, 10549,
       11013, 11014, 11015, 11035, 11036, 11088,
       11093, 12336, 12349, 12951, 12953
    };

    
}
