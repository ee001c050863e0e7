/*
 * Records microphone audio into a temporary file, supports pause and resume by handing each
 * finished segment to a format-specific edit unit that stores or merges it, and on finish renames
 * the result and registers it with MediaStore. Control runs from startRecording, which calls
 * initRecord to pick storage and format and then configures a MediaRecorder writing temp.temp, to
 * pauseRecord, which stops that segment, adds its length to mPausedTime and passes it to the edit
 * unit, and finally to finishRecording, which produces the final file and calls saveRecord.
 * mPausedTime carries the recorded time across segments and shrinks the maximum duration of each
 * new segment, while mHasTempData records whether an edit unit already holds earlier segments.
 * cancelRecording and onClose reset this shared state.
 */
package com.almero.app.voicerecorder.coreunits;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.util.Log;

import com.android.internal.pantech.led.LedManager;
import com.almero.app.voicerecorder.R;
import com.almero.app.voicerecorder.editUnits.EditAACUnit;
import com.almero.app.voicerecorder.editUnits.EditAMRUnit;
import com.almero.app.voicerecorder.editUnits.EditQCPUnit;
import com.almero.app.voicerecorder.util.VRConst;
import com.almero.app.voicerecorder.util.VRUtil;
import com.almero.app.voicerecorder.util.VoiceDataCollector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Keeps the state of one recording session: the recorder, a player used only to measure durations,
 * the current segment file and the time already recorded in paused segments.
 */
public class RecorderUnit {

	/**
	 * Created lazily in startRecording and released and nulled after every stop, so each segment
	 * normally gets a fresh instance.
	 */
	private MediaRecorder mRecorder = null;
	/**
	 * Used only by getFileDuration; it is reset between calls and released by saveRecord, onClose
	 * or a failed measurement.
	 */
	private MediaPlayer mPlayer = null;
	/**
	 * Set by saveRecord to the saved file name without its extension; finishRecording clears it
	 * before the call and treats a null afterwards as failure.
	 */
	private String RealfileName_for_toast = null;	
	private Context mContext = null; 
	
	/**
	 * The path, URI and duration of the last saved recording; getRecentFileIndex matches on both
	 * the path and the duration.
	 */
	private String mRecentPath = null;
	private Uri mRecentFileUri = null;
	private int mRecentDuration = 0;
	/**
	 * Becomes true on the first pause, once an edit unit holds a segment; later pauses then merge
	 * into that unit and finishRecording saves through it.
	 */
	private boolean mHasTempData = false;

	private File mDefaultDir;
	/**
	 * Always temp.temp inside mDefaultDir, rewritten by every segment.
	 */
	private File mSampleFile = null;
	private File mNewFile;
	private EditAMRUnit mEditAMRUnit;
	private EditQCPUnit mEditQCPUnit;
	private EditAACUnit mEditAACUnit;
	private LedManager mLedManager;  

	/**
	 * Sum in milliseconds of the durations of segments already stopped by pauseRecord; reset by
	 * cancelRecording, saveRecord and onClose.
	 */
	private long mPausedTime = 0;
	private String mStorageLocation = null;
	/**
	 * Raised by mOnInfoListener when the maximum duration is hit; cleared only when a new
	 * MediaRecorder is created.
	 */
	private boolean mRecordComplete = false;
	/**
	 * One of the VRConst TYPE_ values; it selects the recorder format, the edit unit and the file
	 * extension.
	 */
	private int mContentType=0;

	public RecorderUnit(final Context c) {
		mContext = c;
	}

	/**
	 * Duration > 0 means the caller sets a time limit, and then the type comes from
	 * VRUtil.mInitContentType instead of the sound-quality setting. Returns whether the chosen
	 * storage is mounted.
	 */
	public boolean initRecord(int Duration) {
		boolean ret = false;
		mStorageLocation = VRUtil.getStorageLocationConfig(mContext);
		// If the external card ("1") is chosen but absent, the session falls back to "0" and the
		// user is told the card is unmounted.
		if (mStorageLocation.equals("1") && !VRUtil.checkExternalSDCard()) {
            VRUtil.loadSaveLocationConfig(mContext);
			mStorageLocation = "0";
			VRUtil.showToast(mContext, mContext.getString(R.string.unmounted_sdcard));
		}
		mContentType = VRUtil.getSoundQualityConfig(mContext);
		if(Duration>0){
			mContentType = VRUtil.mInitContentType;
		}
		log("InitRecord : mDataPath = " + VRUtil.mDataPath + 
        			 ", mContentType = " + mContentType);

		if (mStorageLocation.equals("1")) {
			ret = VRUtil.checkExternalSDCardMount();
		} else {
			ret = VRUtil.checkInternalSDCardMount();
		}
		if (ret) {
			mDefaultDir = new File(VRUtil.mDataPath);
			if (!mDefaultDir.exists()) {
                log("InitRecord : not exist");
				// A failed mkdirs is only logged; ret stays true, so startRecording still goes on.
				if (!mDefaultDir.mkdirs()) {
                    log("InitRecord : Fail  make directory");
				}
			} else {
                log("InitRecord : exist");
			}
            ret = true;
		}
		return ret;
	}

	public boolean isRecordComplete() {
		return mRecordComplete;
	}

	/**
	 * Returns the uptime in milliseconds at which recording began, 0 if init or prepare fails, or
	 * -1 if start throws, so callers can tell the cases apart.
	 */
	public long startRecording(int Duration) {
		long startRecordTime = 0L;

		boolean isInit = initRecord(Duration);

		if (!isInit) {
			return 0;
		}
		mSampleFile = new File(mDefaultDir + "/" + "temp.temp");

		// A recorder left over from an earlier attempt is reset and reused; only a new one clears
		// mRecordComplete.
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			mRecordComplete = false;
		} else
			mRecorder.reset();

		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// Each case sets the format and encoder. With no caller limit (Duration == 0), the maximum
		// is the remaining budget: mLimitMaxduration - mPausedTime + MEDIA_MAX_DURATION_GAP. For
		// example, a limit of 60000 ms with 20000 ms already recorded gives 40000 ms plus the gap.
		switch (mContentType) {
			
		case VRConst.TYPE_AMR: 
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			if (Duration == 0) {
            log("startRecording : mInitMaxduration = "+ VRUtil.mInitMaxduration + ", mPausedTime = " + mPausedTime);
				mRecorder.setMaxDuration(VRUtil.mLimitMaxduration - (int)(mPausedTime) + VRConst.MEDIA_MAX_DURATION_GAP);				
				mRecorder.setOnInfoListener(mOnInfoListener);
			}
			break;
			
		case VRConst.TYPE_QCP: 
			mRecorder.setAudioSamplingRate(8000);
			mRecorder.setOutputFormat(9);
			mRecorder.setAudioEncoder(7);
			if (Duration == 0) {
            log("startRecording : mInitMaxduration = "+ VRUtil.mInitMaxduration + ", mPausedTime = " + mPausedTime);
				mRecorder.setMaxDuration(VRUtil.mLimitMaxduration - (int)(mPausedTime) + VRConst.MEDIA_MAX_DURATION_GAP);				
				mRecorder.setOnInfoListener(mOnInfoListener);
			}
			break;
		case VRConst.TYPE_X_QCELP: 
			mRecorder.setOutputFormat(9); 
			mRecorder.setAudioEncoder(7);  
			if (Duration == 0) {
   				log("startRecording : mInitMaxduration = "+ VRUtil.mInitMaxduration + ", mPausedTime = " + mPausedTime);
				mRecorder.setMaxDuration(VRUtil.mLimitMaxduration - (int)(mPausedTime) + VRConst.MEDIA_MAX_DURATION_GAP);				
				mRecorder.setOnInfoListener(mOnInfoListener);
			}
			break;
			//aac
		case VRConst.TYPE_AAC: 
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			if (Duration == 0) {
   				log("startRecording : mInitMaxduration = "+ VRUtil.mInitMaxduration + ", mPausedTime = " + mPausedTime);
				mRecorder.setMaxDuration(VRUtil.mLimitMaxduration - (int)(mPausedTime) + VRConst.MEDIA_MAX_DURATION_GAP);				
				mRecorder.setOnInfoListener(mOnInfoListener);
			}
			break;
		case VRConst.TYPE_MP4:
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setAudioEncodingBitRate(128000);
			if (Duration == 0) {
   				log("startRecording : mInitMaxduration = "+ VRUtil.mInitMaxduration + ", mPausedTime = " + mPausedTime);
				mRecorder.setMaxDuration(VRUtil.mLimitMaxduration - (int)(mPausedTime) + VRConst.MEDIA_MAX_DURATION_GAP);				
				mRecorder.setOnInfoListener(mOnInfoListener);
			}
			break;			
		// The MMS type takes its format from mInitContentType and its budget from
		// mInitMaxduration, not from mLimitMaxduration.
		case VRConst.TYPE_FOR_MMS:
			if(VRUtil.mInitContentType==VRConst.TYPE_AMR){
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			}
			else if(VRUtil.mInitContentType==VRConst.TYPE_QCP){
				mRecorder.setAudioSamplingRate(8000);
				mRecorder.setOutputFormat(9);
				mRecorder.setAudioEncoder(7);
			}
			else if(VRUtil.mInitContentType==VRConst.TYPE_X_QCELP){
				mRecorder.setOutputFormat(9);
				mRecorder.setAudioEncoder(7);
			}
			if (Duration == 0) {
   				log("startRecording : mInitMaxduration = "+ VRUtil.mInitMaxduration + ", mPausedTime = " + mPausedTime);
				mRecorder.setMaxDuration(VRUtil.mInitMaxduration - (int)(mPausedTime) + VRConst.MEDIA_MAX_DURATION_GAP);				
				mRecorder.setOnInfoListener(mOnInfoListener);
			}
			break;
		default: 
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			if (Duration == 0) {
            log("startRecording : mInitMaxduration = "+ VRUtil.mInitMaxduration + ", mPausedTime = " + mPausedTime);
				mRecorder.setMaxDuration(VRUtil.mLimitMaxduration - (int)(mPausedTime) + VRConst.MEDIA_MAX_DURATION_GAP);				
				mRecorder.setOnInfoListener(mOnInfoListener);
			}
			break;
		}

		mRecorder.setOutputFile(mSampleFile.getAbsolutePath());

		// When Duration > 0, none of the switch limits were set, so this is the only limit. For
		// example, a request for 30000 ms with 10000 ms already recorded leaves 20000 ms plus the
		// gap.
		if (Duration > 0) {
 			mRecorder.setMaxDuration(Duration - (int)(mPausedTime) + VRConst.MEDIA_MAX_DURATION_GAP);
			mRecorder.setOnInfoListener(mOnInfoListener);
		}

		try {
			mRecorder.prepare();
			SystemProperties.set("com.almero.ui.voicememostat", "0x0004");
		} catch (IOException exception) {
			// On a prepare failure the recorder is released before returning 0, so the next call
			// creates a new one.
			mRecorder.reset();
			releaseRecorder();
			exception.printStackTrace();
			SystemProperties.set("com.almero.ui.voicememostat", "0x0001");
			return 0;
		}
		try {	
			mRecorder.start();
			startRecordTime = SystemClock.uptimeMillis();
			
		} catch (RuntimeException e) {
			// The partly written segment is removed because start never succeeded.
			mSampleFile.delete();
			mRecorder.reset();
			releaseRecorder();
			e.printStackTrace();	
			SystemProperties.set("com.almero.ui.voicememostat", "0x0001");
			startRecordTime = -1;
		}
		
		return startRecordTime;
	}
	
	/**
	 * Stopping and releasing the recorder finalizes the segment file before its duration is read.
	 * If stop throws, the segment is neither counted nor handed over.
	 */
	public void pauseRecord() {
		log("pauseRecord : mRecorder = " + mRecorder);
			
		try {
			mRecorder.stop(); 	
		}
		catch (Exception e) { 
			e.printStackTrace(); 
			releaseRecorder();
			return; 
		}
		releaseRecorder(); 

		mPausedTime += getFileDuration(mSampleFile);

		if (mHasTempData){
			// On later pauses the new segment is merged onto what the edit unit already holds.
			// Exceptions are only printed, so the segment can be lost while the pause still
			// completes.
			try{
			switch (mContentType){
			case VRConst.TYPE_AMR:
				mEditAMRUnit.setChangeFile(mSampleFile, 0);
				mEditAMRUnit.mergeVoiceFileForPause();
				break;
			case VRConst.TYPE_QCP:
			case VRConst.TYPE_X_QCELP:
				mEditQCPUnit.setChangeFile(mSampleFile, 0);
				mEditQCPUnit.mergeVoiceFileForPause();				
				break;
			case VRConst.TYPE_AAC:
			case VRConst.TYPE_MP4:
				mEditAACUnit.setChangeFile(mSampleFile, 0);
				mEditAACUnit.mergeVoiceFileForPause();
				break;	
			case VRConst.TYPE_FOR_MMS:
				if(VRUtil.mInitContentType==VRConst.TYPE_AMR){
					mEditAMRUnit.setChangeFile(mSampleFile, 0);
					mEditAMRUnit.mergeVoiceFileForPause();
				}
				else if(VRUtil.mInitContentType==VRConst.TYPE_QCP||VRUtil.mInitContentType==VRConst.TYPE_X_QCELP){
					mEditQCPUnit.setChangeFile(mSampleFile, 0);
					mEditQCPUnit.mergeVoiceFileForPause();	
				}
				break;
			default:
				mEditAMRUnit.setChangeFile(mSampleFile, 0);
				mEditAMRUnit.mergeVoiceFileForPause();
				break;
			}
			}catch(Exception e){
				e.printStackTrace();
			}
		} else {
			// On the first pause the edit unit for the format is built over the segment and saves
			// it as temporary data. AAC and MP4 share EditAACUnit, and QCP and X_QCELP share
			// EditQCPUnit.
			switch (mContentType){
			case VRConst.TYPE_AMR:
				mEditAMRUnit = new EditAMRUnit(mSampleFile, 0);
				mEditAMRUnit.saveTempFile();
				break;
			case VRConst.TYPE_QCP:
			case VRConst.TYPE_X_QCELP:
				mEditQCPUnit = new EditQCPUnit(mSampleFile, 0);
				mEditQCPUnit.saveTempFile();
				break;
			case VRConst.TYPE_AAC:
			case VRConst.TYPE_MP4:
				mEditAACUnit = new EditAACUnit(mSampleFile,0);
				mEditAACUnit.saveTempFile();
				break;
			case VRConst.TYPE_FOR_MMS:
				if(VRUtil.mInitContentType==VRConst.TYPE_AMR){
					mEditAMRUnit = new EditAMRUnit(mSampleFile, 0);
					mEditAMRUnit.saveTempFile();
				}
				else if(VRUtil.mInitContentType==VRConst.TYPE_QCP||VRUtil.mInitContentType==VRConst.TYPE_X_QCELP){
					mEditQCPUnit = new EditQCPUnit(mSampleFile, 0);
					mEditQCPUnit.saveTempFile();	
				}
				break;
			default:
				mEditAMRUnit = new EditAMRUnit(mSampleFile, 0);
				mEditAMRUnit.saveTempFile();
				break;
			}
				mHasTempData = true;
		}
		// The segment is deleted after hand-over, so the next startRecording writes a fresh
		// temp.temp.
		mSampleFile.delete();
		log("pauseRecord : mPausedTime = " + mPausedTime);
	}
	
	public long getPausedTime() {
		return mPausedTime;
	}

	public String getStorageLocation() {
		return mStorageLocation;
	}

	/**
	 * Opens the file, prepares the shared player on its descriptor and returns the duration in
	 * milliseconds. Any failure releases the player and returns -1. The stream is closed in
	 * finally on both paths.
	 */
	public long getFileDuration(File file) {
		log("getFileDuration : mPlayer = " + mPlayer);

		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		} else {
			mPlayer.reset();
		}

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			mPlayer.setDataSource(fis.getFD());
			mPlayer.prepare();
			return mPlayer.getDuration(); 
		} catch (Exception e) {
			log("getFileDuration : Exception");
			e.printStackTrace();
			mPlayer.release();
			mPlayer = null;
			return -1;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void cancelRecording() {

		// Pause state is cleared before stopping, so the next session starts fresh even if stop
		// throws.
		mPausedTime = 0;
		mHasTempData = false;
		try {
			if (mRecorder != null) {
				mRecorder.stop();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			SystemProperties.set("com.almero.ui.voicememostat", "0x0001");
		} finally {
			releaseRecorder();
			// Of the edit units, only the AAC one is released explicitly, and only for the AAC and
			// MP4 types.
			if( ( ( mContentType == VRConst.TYPE_AAC) || ( mContentType == VRConst.TYPE_MP4)) && ( mEditAACUnit != null)) {
				mEditAACUnit.releaseEditAACUnit();
				mEditAACUnit = null;
			}
			if (mSampleFile != null) {			
				VRUtil.setSDCardErrorFilePath(mContext, mSampleFile.getAbsolutePath());			
				mSampleFile.delete();
				mSampleFile = null;
			}
		}
	}

	/**
	 * Without earlier pauses, the current segment file is the whole recording. With them,
	 * hasPausedData true means a segment is still recording, so pauseRecord folds it in before the
	 * edit unit's saveOutputFileForPause decides accom_ok.
	 */
	public boolean finishRecording(boolean hasPausedData) {

		boolean accom_ok = true;

		log("finishRecording");
		if (!mHasTempData){
			try{
				mRecorder.stop();
			}
			catch (Exception e) { 
				e.printStackTrace();
				releaseRecorder();
				return false; 
			}
			releaseRecorder();
		}else{
			if (hasPausedData) {
				pauseRecord();
			}
			switch (mContentType){
			case VRConst.TYPE_AMR:
				accom_ok = mEditAMRUnit.saveOutputFileForPause();
				mEditAMRUnit = null;
				break;
			case VRConst.TYPE_QCP:
			case VRConst.TYPE_X_QCELP:
				accom_ok = mEditQCPUnit.saveOutputFileForPause();
				mEditQCPUnit = null;
				break;
			case VRConst.TYPE_AAC:
			case VRConst.TYPE_MP4:
				accom_ok = mEditAACUnit.saveOutputFileForPause();
				mEditAACUnit = null;
				break;
			case VRConst.TYPE_FOR_MMS:
				if(VRUtil.mInitContentType==VRConst.TYPE_AMR){
					accom_ok = mEditAMRUnit.saveOutputFileForPause();
					mEditAMRUnit = null;
				}
				else if(VRUtil.mInitContentType==VRConst.TYPE_QCP||VRUtil.mInitContentType==VRConst.TYPE_X_QCELP){
					accom_ok = mEditQCPUnit.saveOutputFileForPause();
					mEditQCPUnit = null;
				}
				break;
			default:
				accom_ok = mEditAMRUnit.saveOutputFileForPause();
				mEditAMRUnit = null;
				break;
			}
			mHasTempData = false;
		}

		// The final name comes from VRUtil.getFileName plus the extension for mContentType, in the
		// same directory as the temp file.
		mNewFile = new File(mDefaultDir + "/" + VRUtil.getFileName(mContext)+ VRUtil.getFileExtension(mContentType));

		try {
			// If renameTo returns false, accom_ok stays true, but mNewFile does not exist, so
			// saveRecord's duration read yields -1 and the save is reported as failed.
			if (mSampleFile.renameTo(mNewFile)) {
				mSampleFile.delete();
				mSampleFile = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			accom_ok = false;
		}		

		if (!accom_ok) {
			SystemProperties.set("com.almero.ui.voicememostat", "0x0001");
			VRUtil.showToast(mContext, mContext.getString(R.string.record_failed));
			mNewFile = null;
			VRUtil.stopLED();
			return false;
		} else {
			RealfileName_for_toast =null;
			// Success needs both a MediaStore insert and a title set by saveRecord.
			if (saveRecord() && RealfileName_for_toast != null) {
				SystemProperties.set("com.almero.ui.voicememostat", "0x0002");
				VRUtil.showToast(mContext, RealfileName_for_toast + " "
						+ mContext.getString(R.string.Dialog_Saved_MSG));
				VRUtil.stopLED();
				mNewFile = null;
				log("finishRecording : Recording finish !!");	    
				return true;
			} else {
				SystemProperties.set("com.almero.ui.voicememostat", "0x0001");
				VRUtil.showToast(mContext,
						mContext.getString(R.string.record_failed));
				mNewFile = null;
				VRUtil.stopLED();
				return false;
			}
		}
	}

	MediaRecorder.OnInfoListener mOnInfoListener = new MediaRecorder.OnInfoListener() {
		public void onInfo(final MediaRecorder mr, int what, int extra) {
			// The framework stops recording by itself at the limit; this only raises the flag read
			// through isRecordComplete.
			if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
				log("mOnInfoListener : onInfo : reach maxduration");
				mRecordComplete = true;
			} 
		}
	};

	/**
	 * Resets mPausedTime, measures the final file, releases the player, then inserts a MediaStore
	 * row. A duration of -1 ends the save as a failure.
	 */
	private boolean saveRecord() {
		boolean res = false;

		mPausedTime = 0;
		mRecentPath = mNewFile.getAbsolutePath();
		mRecentDuration = (int) getFileDuration(mNewFile);	

		releasePlayer(); 
		
		if (mRecentDuration == -1) {
			return res;
		} else {
			log("saveRecord : mRecentDuration = " + mRecentDuration);
			ContentValues cv = new ContentValues();
			long current = System.currentTimeMillis();
			String fileName = mNewFile.getName();
			int extIndex = fileName.lastIndexOf('.');			
			
			// The title is the name up to the last dot, so "Voice 001.amr" gives "Voice 001".
			RealfileName_for_toast = fileName.substring(0, extIndex);
			
			StringBuilder where = new StringBuilder();
			DatabaseUtils.appendEscapedSQLString(where, RealfileName_for_toast);
			
			cv.put(MediaStore.Audio.Media.IS_MUSIC, 1);
			cv.put(MediaStore.Audio.Media.TITLE, RealfileName_for_toast);
			cv.put(MediaStore.Audio.Media.DATA, mRecentPath);
			// MediaStore dates are in seconds, hence the division of the millisecond clock by
			// 1000.
			cv.put(MediaStore.Audio.Media.DATE_ADDED, (int) (current / 1000));
			cv.put(MediaStore.Audio.Media.DATE_MODIFIED, (int) (current / 1000));
			cv.put(MediaStore.Audio.Media.MIME_TYPE, VRUtil.getContentTypeValue(mContentType));
			cv.put(MediaStore.Audio.Media.ARTIST, mContext.getString(R.string.Artist_Name));
			cv.put(MediaStore.Audio.Media.ALBUM, mContext.getString(R.string.Album_Name));
			cv.put(MediaStore.Audio.Media.DURATION, mRecentDuration + "");
			cv.put(MediaStore.Audio.Media.SIZE, mNewFile.length() + "");
			
			ContentResolver resolver = mContext.getContentResolver();
			Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			mRecentFileUri = resolver.insert(base, cv);
			log("saveRecord : mRecentFileUri = " + mRecentFileUri);
			// A null URI from insert means the row was not created.
			if (mRecentFileUri == null) {
				log("saveRecord:Record file  insert failed");
				return res;
			} else {
				res = true;
			}
			return res;
		}
    }

	public String getRecentPath() {
		return mRecentPath;
	}

	public Uri getRecentFileUri() {
		return mRecentFileUri;
	}

	/**
	 * Loads the voice list and returns the first index whose path and duration both match the last
	 * saved recording, or -1 if the list is empty or nothing matches. The cursor is closed on both
	 * paths.
	 */
	public int getRecentFileIndex() {
		int first_index = -1;

		VoiceDataCollector dc = new VoiceDataCollector(mContext);
		dc.loadVoiceArray();
		
		if (dc.getCount() <= 0) {
			dc.closeCursor();
			return first_index;
		} 
		
		if (getRecentPath() != null) {
			for (int i = 0; i < dc.getCount(); i++) {
				// Matching the duration as well as the path tells apart entries that share a path.
				if (VRUtil.mVoiceItemPath[i].equals(getRecentPath())  && (VRUtil.mVoiceItemDuration[i] == mRecentDuration)) {					
						first_index = i;
						break;
					} 
			}
		} 
		dc.closeCursor();
		return first_index;
	}	

	public void releaseRecorder() {
		log("releaseRecorder");
		if (mRecorder != null) {
			
			mRecorder.release();
			mRecorder = null;
		}
	}
	
	public void releasePlayer() {
		log("releasePlayer");
		if (mPlayer != null) {
			
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	/**
	 * Clears the context along with all session state, so methods that use mContext will not work
	 * afterwards. Only the AAC edit unit gets an explicit release.
	 */
	public void onClose() {		
		RealfileName_for_toast = null;
		mContext = null; 		
		mRecentPath = null;
		mRecentDuration = 0;
		mHasTempData = false;

		mDefaultDir = null;
		mSampleFile = null;
		mNewFile = null;
		mEditAMRUnit = null;
		mEditQCPUnit = null;
		if (mEditAACUnit != null) {
			mEditAACUnit.releaseEditAACUnit();
			mEditAACUnit = null;
		}
		
		mPausedTime = 0;
		mStorageLocation = null;		
		releaseRecorder();
		releasePlayer();
	}

	private void log(String msg) {
		String TAG = "VoiceRecorder : RecorderUnit";		
		Log.i(TAG, msg);
	}
	
	/**
	 * Returns the peak amplitude sampled since the previous call, as MediaRecorder.getMaxAmplitude
	 * defines it.
	 */
	public int getAmplitude(){
		   return mRecorder.getMaxAmplitude();
	}		 	
}
