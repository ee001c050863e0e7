/*
 * Drives the recording screen: its buttons and menu start, pause, resume, stop or cancel a
 * recording that lives in a bound service, reached through VRUtil.getVRServiceBinder(), and the
 * screen mirrors that service's state. handlingTimer starts and stops three handler loops: the
 * elapsed-time text, the scrolling amplitude bars and the blinking paused time. changeButton swaps
 * the button layouts and briefly disables buttons. mKeyLock is set on each accepted click and
 * cleared 200–250 ms later or when the cancel dialog closes, so quick repeated taps cannot issue
 * overlapping commands. When launched with a record-sound or get-content intent, the activity runs
 * in pick mode: it caps the duration, hides the list and quality choices, and returns the new
 * file's URI as its result.
 */
package com.almero.app.voicerecorder.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.app.voicerecorder.R;
import com.almero.app.voicerecorder.util.VRConst;
import com.almero.app.voicerecorder.util.VRUtil;
import com.almero.app.voicerecorder.util.VoiceDataCollector;

import java.util.List;

public class RecorderActivity extends Activity implements View.OnClickListener {

	/**
	 * Last elapsed milliseconds read from the service by RecordingTimeTask. It feeds the time
	 * label and the limit check there.
	 */
	private long mTimer = 0;

	private ImageView mStopButton;
	private ImageView mRecButton;
	private ImageView mPauseRecButton;
	private ImageView mCancelRecButton;
	private TextView mRecordTime;

	private View mPauseStopLayout;
	private View mRecLayout;

	/**
	 * Kept so that onResume, onConfigurationChanged and onDestroy can dismiss or rebuild an open
	 * confirm-cancel dialog.
	 */
	private Dialog cancelDialog = null;

	/**
	 * Set by onBackPressed just before it stops a recording. stopRec and stopRecordForAttach then
	 * save without opening the list or attach screen. Only onDestroy resets it.
	 */
	private boolean mBackPressFlag = false;
	/**
	 * While true, onClick, onOptionsItemSelected and onBackPressed ignore input. It starts true in
	 * onCreate and is first cleared by onResume, so nothing responds until the service binding is
	 * requested.
	 */
	private boolean mKeyLock = false;
	private boolean isWindowFocusChanged = false;
	/**
	 * Drives the blink in PauseTimeTask. It is reset to true when pausing begins, so the first
	 * tick hides the time label.
	 */
	private boolean mVisible = true;
	/**
	 * True when VoiceDataCollector reports no recordings. The list menu item stays hidden while it
	 * holds.
	 */
	private boolean mEmptyListFlag = false;
	/**
	 * Set when onResume in pick mode finds a recording already running. It makes stopRec only
	 * reset the screen instead of opening the attach screen.
	 */
	private boolean mStopByMMSFlag = false;

	/**
	 * Recording limit in milliseconds, passed to startRecording and shown in the duration label.
	 * Only getIntentConfig assigns it, so it stays 0 outside pick mode.
	 */
	private int mMaxDuration = 0;
	/**
	 * Static, so every instance sees the same mode. onDestroy clears it, and getIntentConfig sets
	 * it again from each launching intent.
	 */
	private static boolean mRecordPickMode = false;
	// recording states: 1 = recording, 2 = paused, 3 = stopped
	private int mPreState = VRConst.NONESTATE;

	/**
	 * Null until onCreateOptionsMenu runs. Every menu update below checks it first.
	 */
	private Menu mMenu;

	private BroadcastReceiver mediaScanReceiver = null;
	private BroadcastReceiver remoteControlReceiver = null;
	private PowerManager mPm;
	/**
	 * Screen-dim wake lock. VRUtil.screenOn takes it while recording, and pause, stop, cancel and
	 * the foreground handler release it through screenOff.
	 */
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Digit font loaded once in setResources and applied to the elapsed-time, duration and slash
	 * labels.
	 */
	private Typeface TypeFace;
	private Button mSoundQualityHigh;
	private Button mSoundQualityNormal;
	private Button mSoundQualityMMS;

	/**
	 * Shows the recording limit; together with mSlash the screen reads as elapsed time over limit.
	 */
	private TextView mRecordDuration;
	private TextView mSlash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		log("MODEL = " + Build.MODEL);

		// onDestroy writes the same value to this property again.
		SystemProperties.set("com.almero.ui.voicememostat", "0x0000");

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		getActionBar().setDisplayShowTitleEnabled(true);

        VRUtil.setInitforEachDevice(getBaseContext());
		setContentView(R.layout.recorder_main);

		// A storage setting of "1" together with no external card produces a warning toast. The
		// save location is reloaded just below in either case.
		if(VRUtil.getStorageLocationConfig(getBaseContext()).equals("1")
				&& !VRUtil.checkExternalSDCard()){
			VRUtil.showToast(getBaseContext(),
					getString(R.string.unmounted_sdcard));
		}

		VRUtil.loadSaveLocationConfig(getBaseContext());
		VRUtil.setServiceMode(this, VRConst.SERVICE_CONTROL_RECORDER);
		// Order matters: getIntentConfig fixes mRecordPickMode and mMaxDuration before
		// setResources uses them to choose the visible controls. initialization must then allocate
		// the bar grades before onResume draws or clears them.
		getIntentConfig();
		setResources();
		initialization();
		onCheckEmptyList();
		registerMediaScanningReceiver();
		registerRemoteControlReceiver();
		registerBumperReceiver();
		registerTelephonyListener();

		// Input stays locked until onResume takes the recorder branch and binds the service.
		mKeyLock = true;
		// Registered so that VRUtil.removeActivities can close this screen when an off-hook call
		// is detected.
		VRUtil.ActivityList.add(RecorderActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		log("onResume : ServiceMode = " + VRUtil.getServiceMode(this));
		// The flag is true while in the foreground. The handler scheduled 300 ms after onPause
		// checks it to decide whether to move the service to the foreground.
		VRUtil.setHasWindowFocusAfterNsec(true);

		if(VRUtil.isCallConnectedState(this))
		{
			finish();
		}

		// Outside pick mode, a service left in player mode sends the user on to ListPlayerActivity
		// instead of restoring the recorder.
		if(!mRecordPickMode && (VRUtil.getServiceMode(this) == VRConst.SERVICE_CONTROL_PLAYER)){
			log("onResume : move to player");
			Intent i = new Intent(this, ListPlayerActivity.class);
			i.putExtra("VoicePath", 0);
			startActivity(i);
		}else {
			if(VRUtil.getStorageLocationConfig(getBaseContext()).equals("1")
					&& !VRUtil.checkExternalSDCard()){
				VRUtil.showToast(getBaseContext(),
						getString(R.string.unmounted_sdcard));
				VRUtil.loadSaveLocationConfig(getBaseContext());
			}

			mKeyLock = false;
			VRUtil.bindToService(this, VRConst.SERVICE_CONTROL_RECORDER);

			// The screen is rebuilt from the service's stored state. Stopped resets the time,
			// clears the bars and drops a stale cancel dialog. Recording takes the wake lock
			// again. Paused shows the frozen time and redraws the last bars.
			if(VRUtil.getRecInfoState(this) == VRConst.NONESTATE){
				mRecordTime.setText(R.string.initTime);
				initFlowAnimation();

				if( cancelDialog != null && cancelDialog.isShowing() ){
					cancelDialog.dismiss();
					cancelDialog = null;
				}
			} else if(VRUtil.getRecInfoState(this) == VRConst.RECORDSTATE) {
				VRUtil.screenOn(mWakeLock);
			} else if( VRUtil.getRecInfoState(this) == VRConst.PAUSESTATE){
				mRecordTime.setText(VRUtil.durationToString((int)VRUtil.getVRServiceBinder().getTimerValue()));
				drawActiveFlowAnimation();
			}

			// With NONESTATE as the state being left, this restarts the time and bar loops for a
			// live recording or the blink for a paused one. When the service is stopped, both
			// states match and nothing happens.
			handlingTimer(VRConst.NONESTATE, VRUtil.getRecInfoState(this));
			onCheckEmptyList();

			changeButton(VRUtil.getRecInfoState(this), 0);
			// In pick mode, any recording or playback already running in the shared service is
			// stopped first. mStopByMMSFlag makes stopRec reset the screen rather than open
			// another screen.
			if(mRecordPickMode && VRUtil.getVRServiceBinder() != null){
				if(VRUtil.getVRServiceBinder().getRecordingState() != VRConst.NONESTATE) {
					mStopByMMSFlag = true;
					stopRec(false);
				}

				if(VRUtil.getVRServiceBinder().getPlayerState() != VRConst.NONESTATE) {
					VRUtil.getVRServiceBinder().voiceStop();
				}
			}

			// mStartSecretVR is set when the view_safebox item was opened. The first return after
			// that skips clearing the recent-app lock once.
			if(mStartSecretVR) {
				mStartSecretVR = false;
			} else {
				VRUtil.setLockRecentApp(this, false);
			}

			if(mMenu != null) {
				// The list item is shown only when the activity is not in pick mode and recordings
				// exist. The | on two booleans gives the same result as ||.
				mMenu.findItem(R.id.action_list).setVisible(mRecordPickMode | mEmptyListFlag? false : true);
			}

			controlActionBar();
		}
	}

	@Override
	protected void onDestroy() {
		log("onDestroy");
		super.onDestroy();

        // In pick mode the service is left running. Otherwise it is shut down with the screen.
        if(!mRecordPickMode){
        	VRUtil.finishService(this);
        }

        SystemProperties.set("com.almero.ui.voicememostat", "0x0000");

		if( mediaScanReceiver != null ) {
			unregisterReceiver(mediaScanReceiver);
			mediaScanReceiver = null;
		}

		if( remoteControlReceiver != null) {
			unregisterReceiver(remoteControlReceiver);
			remoteControlReceiver = null;
		}

		if( mStopButton != null ) {
			mStopButton = null;
		}

		if( mRecButton != null ) {
			mRecButton = null;
		}

		if( mPauseRecButton != null ) {
			mPauseRecButton = null;
		}

		if( mCancelRecButton != null ) {
			mCancelRecButton = null;
		}

		if( mPauseStopLayout != null ) {
			mPauseStopLayout = null;
		}

		if( mRecLayout != null ) {
			mRecLayout = null;
		}

		if( mRecordTime != null ) {
			mRecordTime = null;
		}


		if( mHandlerAni != null ) {
			mHandlerAni = null;
		}

		if( mHandlerTimer != null ) {
			mHandlerTimer = null;
		}

		if( mHandlerPauseTime != null ) {
			mHandlerPauseTime = null;
		}

		if( mMenu != null ) {
			mMenu = null;
		}

		if( imageViewAnimationArr != null ) {
			for(int i=0; i<imageCnt; i++) {
				if(imageViewAnimationArr[i] != null)
					imageViewAnimationArr[i] = null;
			}
			imageViewAnimationArr = null;
		}

		if( activeFlowAnimationArr != null ) {
			activeFlowAnimationArr = null;
		}

		if( cancelDialog != null ) {
			cancelDialog.dismiss();
			cancelDialog = null;
		}

		if( mSoundQualityHigh != null ) {
			mSoundQualityHigh = null;
		}

		if( mSoundQualityNormal != null ) {
			mSoundQualityNormal = null;
		}

		if( mSoundQualityMMS != null ) {
			mSoundQualityMMS = null;
		}

		// Delayed messages are removed from these four handlers before their fields are cleared,
		// so queued unlocks, retries or the foreground switch do not run after destruction.
		if( menuEnableHandler != null ) {
			menuEnableHandler.removeCallbacksAndMessages(null);
			menuEnableHandler = null;
		}

		if( changeButtonHandler != null ) {
			changeButtonHandler.removeCallbacksAndMessages(null);
			changeButtonHandler = null;
		}

		if( keyUnlockHandler != null ) {
			keyUnlockHandler.removeCallbacksAndMessages(null);
			keyUnlockHandler = null;
		}

		if( handler != null ) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		if( mBootCompleteReceiver != null ) {
			unregisterReceiver(mBootCompleteReceiver);
			mBootCompleteReceiver = null;
		}

		// Only the instance that registered the call listener unregisters it. Clearing the static
		// manager lets the next instance register again.
		if( mTelephonyManager != null && mListensToCallState ) {
			mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
			mTelephonyManager = null;
		}

        mBackPressFlag = false;
        // Resetting the static mode means a later launch is in normal mode unless its own intent
        // asks for pick mode.
        mRecordPickMode = false;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	log("onActivityResult : requestCode = " + requestCode +
    			", resultCode = " + resultCode);

    	// The attach screen's OK result is passed on to this activity's caller with the same data
    	// URI, and this screen then finishes. Any other result from that screen is ignored.
    	if(requestCode == VRConst.ATTACH_REQUEST){
    		if(resultCode == RESULT_OK){
    			setResult(RESULT_OK, new Intent().setData(data.getData()));
    			finish();
    		}
    	} else {
    		// Any of the four accepted OK codes counts as success. Only the
    		// REQUEST_FINGERSCAN_VIEWSAFEBOX request then opens the list activity in the other
    		// package, with a toast if that activity cannot be found.
    		switch(resultCode){
			case RESULT_OK:
			case RESULT_VERIFY_OK:
			case RESULT_ENROL_OK:
			case RESULT_ADD_ENROL_OK:
    			if(requestCode == VRConst.REQUEST_FINGERSCAN_VIEWSAFEBOX){
    			Intent intent = new Intent();
    			intent.setClassName("com.almero.app.safebox.view.voicerec",
    			"com.almero.app.safebox.view.voicerec.activity.ListPlayerActivity");
    			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    			intent.setAction(Intent.ACTION_MAIN);
    			try{
    				startActivity(intent);
    			} catch(ActivityNotFoundException e){
    				VRUtil.showToast(this, getString(R.string.excute_error));
    			}
    			}
				break;
			default:
				break;
			}
    	}
    }

	/**
	 * Only the record-sound and get-content actions enable pick mode; every other launch clears
	 * it. A missing MIME type defaults to "audio/amr", and a type that VRUtil.getContentType maps
	 * to 0 sets RESULT_CANCELED and finishes.
	 */
	public void getIntentConfig()
	{
		Intent intent = getIntent();
		String action = intent.getAction();
		String contentTypeValue = intent.getType();

		if(action != null && (MediaStore.Audio.Media.RECORD_SOUND_ACTION.contentEquals(action) ||
				Intent.ACTION_GET_CONTENT.contentEquals(action)))
		{
			if(TextUtils.isEmpty(contentTypeValue)){
				contentTypeValue = "audio/amr";
			}

			int contentType = VRUtil.getContentType(contentTypeValue);
			if(contentType == 0){
				log("requeset content type is not supported. finish activity !!");
				setResult(RESULT_CANCELED);
				finish();
			}

			// A positive "duration" extra is taken as the limit in milliseconds. Otherwise a
			// positive byte count is converted and capped at VRUtil.mLimitMaxduration, and a byte
			// count of zero or less falls back to VRUtil.mInitMaxduration.
			mMaxDuration = intent.getIntExtra("duration", 0);
			if(mMaxDuration == 0){
				// With no MAX_BYTES extra, the default byte count is converted to ms for the
				// content type.
				// MediaStore documents the extra as a long; an int one is read too.
				int fileSize = (int) intent.getLongExtra("android.provider.MediaStore.extra.MAX_BYTES",
						intent.getIntExtra("android.provider.MediaStore.extra.MAX_BYTES", 1232076));
				if(fileSize > 0){
					mMaxDuration = VRUtil.convertFileSizeToMsec(contentType, fileSize);
					if(mMaxDuration >= VRUtil.mLimitMaxduration ){
						mMaxDuration = VRUtil.mLimitMaxduration;
					}
				}else {
					mMaxDuration = VRUtil.mInitMaxduration;
				}
			}
			mRecordPickMode = true;
			VRUtil.setRecordPickMode(mRecordPickMode);
		}else {
			mRecordPickMode = false;
		}
	}

	public void initialization()
	{
		// Holds one amplitude grade from 0 to 13 for each of the 35 bars, in the same index order
		// as imageViewAnimationArr.
		activeFlowAnimationArr = new int[imageCnt];

		mPm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// SCREEN_DIM_WAKE_LOCK keeps the screen on at low brightness while the lock is held.
		mWakeLock = mPm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "VoiceRecorder");

		VRUtil.setRecordPickMode(mRecordPickMode);
	}


	/**
	 * Shows the limit when pick mode has a positive limit. Otherwise it shows mInitMaxduration
	 * when the TYPE_FOR_MMS quality is selected, and hides both labels in every other case.
	 * setSoundQualityButton calls it again, so the label follows each quality change.
	 */
	public void setDurationResource(){

		mRecordDuration = (TextView) findViewById(R.id.recording_duration);
		mSlash = (TextView) findViewById(R.id.slash);

		if(mRecordPickMode && mMaxDuration > 0){
			mRecordDuration.setVisibility(View.VISIBLE);
			mRecordDuration.setText(VRUtil.durationToString(mMaxDuration));
			mSlash.setVisibility(View.VISIBLE);
		} else if (VRUtil.getSoundQualityConfig(getBaseContext()) == VRConst.TYPE_FOR_MMS) {
			mRecordDuration.setVisibility(View.VISIBLE);
			mRecordDuration.setText(VRUtil.durationToString(VRUtil.mInitMaxduration));
			mSlash.setVisibility(View.VISIBLE);
		}else {
			mRecordDuration.setVisibility(View.GONE);
			mSlash.setVisibility(View.GONE);
		}

		mRecordDuration.setTypeface(TypeFace);
		mSlash.setTypeface(TypeFace);
	}

	/**
	 * Looks up every view on the current content view. onConfigurationChanged calls it again after
	 * re-inflating the layout, because the old view references then belong to a discarded
	 * hierarchy.
	 */
	public void setResources()
	{
		mStopButton = (ImageView) findViewById(R.id.button_stop);
		mRecButton = (ImageView) findViewById(R.id.button_rec);
		mPauseRecButton = (ImageView) findViewById(R.id.button_rec_pause);
		mCancelRecButton = (ImageView) findViewById(R.id.button_rec_cancel);

		mPauseStopLayout = findViewById(R.id.rec_pause_stop_layout);
		mRecLayout = findViewById(R.id.rec_button_layout);

		mStopButton.setOnClickListener(this);
		mRecButton.setOnClickListener(this);
		mPauseRecButton.setOnClickListener(this);
		mCancelRecButton.setOnClickListener(this);

		mRecButton.setSoundEffectsEnabled(false);

		mRecordTime = (TextView) findViewById(R.id.recording_time);

		TypeFace = Typeface.createFromAsset(getAssets(),"vega_num.ttf");
		mRecordTime.setTypeface(TypeFace);

		setDurationResource();

		mSoundQualityHigh = (Button) findViewById(R.id.soundquality_high);
		mSoundQualityNormal = (Button) findViewById(R.id.soundquality_normal);
		mSoundQualityMMS = (Button) findViewById(R.id.soundquality_mms);
		mSoundQualityHigh.setOnClickListener(this);
		mSoundQualityNormal.setOnClickListener(this);
		mSoundQualityMMS.setOnClickListener(this);

		// In pick mode the quality buttons are made INVISIBLE rather than GONE, so the layout
		// keeps their space.
		setSoundQualityButtonVisible(!mRecordPickMode);

		if( imageViewAnimationArr != null) {
			imageViewAnimationArr = null;
		}

		// The bar array is rebuilt from activeFlowImageViewSet, so element i is the view with id
		// equalizer i.
		imageViewAnimationArr = new ImageView[imageCnt];

		for(int i=0; i<imageCnt; i++) {
			imageViewAnimationArr[i] = (ImageView) findViewById(activeFlowImageViewSet[i]);
		}
	}

	public void setSoundQualityButtonVisible(boolean bVisible){

		if(bVisible){
			setSoundQualityButton(VRUtil.getSoundQualityConfig(getBaseContext()));

			mSoundQualityHigh.setVisibility(View.VISIBLE);
			mSoundQualityNormal.setVisibility(View.VISIBLE);
			mSoundQualityMMS.setVisibility(View.VISIBLE);
		}else {
			mSoundQualityHigh.setVisibility(View.INVISIBLE);
			mSoundQualityNormal.setVisibility(View.INVISIBLE);
			mSoundQualityMMS.setVisibility(View.INVISIBLE);
		}

		if(bVisible){
			findViewById(R.id.soundquality_separate_top).setVisibility(View.VISIBLE);
			findViewById(R.id.soundquality_separate_bottom).setVisibility(View.VISIBLE);
			findViewById(R.id.soundquality_separate_text).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.soundquality_separate_top).setVisibility(View.INVISIBLE);
			findViewById(R.id.soundquality_separate_bottom).setVisibility(View.INVISIBLE);
			findViewById(R.id.soundquality_separate_text).setVisibility(View.INVISIBLE);
		}
	}

	public void setSoundQualityButtonEnable(boolean bEnable){

		mSoundQualityHigh.setEnabled(bEnable);
		mSoundQualityNormal.setEnabled(bEnable);
		mSoundQualityMMS.setEnabled(bEnable);
	}

	/**
	 * Clears the pressed state on all three buttons, then selects exactly one. AMR and both QCP
	 * types select normal, AAC and MP4 select high, and TYPE_FOR_MMS selects mms. Any other type
	 * leaves the previous selection in place.
	 */
	public void setSoundQualityButton(int contentType){

		mSoundQualityHigh.setPressed(false);
		mSoundQualityNormal.setPressed(false);
		mSoundQualityMMS.setPressed(false);

		switch(contentType){
		case VRConst.TYPE_AMR:
		case VRConst.TYPE_QCP:
		case VRConst.TYPE_X_QCELP:
			mSoundQualityHigh.setSelected(false);
			mSoundQualityNormal.setSelected(true);
			mSoundQualityMMS.setSelected(false);
			break;
		case VRConst.TYPE_AAC:
		case VRConst.TYPE_MP4:
			mSoundQualityHigh.setSelected(true);
			mSoundQualityNormal.setSelected(false);
			mSoundQualityMMS.setSelected(false);
			break;
		case VRConst.TYPE_FOR_MMS:
			mSoundQualityHigh.setSelected(false);
			mSoundQualityNormal.setSelected(false);
			mSoundQualityMMS.setSelected(true);
			break;
		}
		setDurationResource();
	}

	public void setButtonPressed()
	{
		mPauseRecButton.setPressed(false);
		mCancelRecButton.setPressed(false);
		mStopButton.setPressed(false);
	}

	public void setButtonSoundEnable(boolean enable){

		mPauseRecButton.setSoundEffectsEnabled(false);
		mCancelRecButton.setSoundEffectsEnabled(enable);
		mStopButton.setSoundEffectsEnabled(enable);
	}

	/**
	 * Sets the layout for the given state. A positive delay disables that state's buttons and
	 * posts a message whose what is the state, and changeButtonHandler re-enables the same buttons
	 * when it arrives. For example, changeButton(RECORDSTATE, 200) locks pause, cancel and stop
	 * for 200 ms. A delay of 0 leaves the enabled flags untouched.
	 */
	public void changeButton(int state, long delayMillis)
	{
		log("changeButton : state = " + state);

		switch(state) {
			case VRConst.RECORDSTATE:
				mPauseStopLayout.setVisibility(View.VISIBLE);

				setSoundQualityButtonEnable(false);
				setButtonSoundEnable(false);

				mRecLayout.setVisibility(View.GONE);

				mRecordTime.setVisibility(View.VISIBLE);
				mRecordTime.setTextColor(getResources().getColor(R.color.recordtime_recordpausestate));
				mPauseRecButton.setImageResource(isLandscape() ? R.drawable.rec_pause_control_l : R.drawable.rec_pause_control);
				if(delayMillis>0){
					mPauseRecButton.setEnabled(false);
					mCancelRecButton.setEnabled(false);
					mStopButton.setEnabled(false);
					changeButtonHandler.sendEmptyMessageDelayed(state, delayMillis);
				}
				break;

			case VRConst.PAUSESTATE:
				mPauseStopLayout.setVisibility(View.VISIBLE);

				setSoundQualityButtonEnable(false);
				setButtonSoundEnable(true);

				mRecLayout.setVisibility(View.GONE);

				mRecordTime.setTextColor(getResources().getColor(R.color.recordtime_recordpausestate));
				mPauseRecButton.setImageResource(isLandscape() ? R.drawable.rec_start_3btn_control_l : R.drawable.rec_start_3btn_control);
				if(delayMillis>0){
					mPauseRecButton.setEnabled(false);
					changeButtonHandler.sendEmptyMessageDelayed(state, delayMillis);
				}
				break;

			case VRConst.NONESTATE:
				mPauseStopLayout.setVisibility(View.GONE);

				mRecLayout.setVisibility(View.VISIBLE);
				mRecordTime.setVisibility(View.VISIBLE);
				mRecordTime.setTextColor(getResources().getColor(R.color.recordtime_nonestate));

				setSoundQualityButtonEnable(true);
				setButtonSoundEnable(true);

				if(delayMillis>0) {
					mRecButton.setEnabled(false);
					changeButtonHandler.sendEmptyMessageDelayed(state, delayMillis);
				}
				break;
			}
	}

	/**
	 * Re-enables the buttons that changeButton disabled for the state carried in msg.what. Other
	 * values are ignored.
	 */
	private Handler changeButtonHandler = new Handler(){
		public void handleMessage(Message msg){
			if(msg != null){
				switch(msg.what){
				case VRConst.RECORDSTATE:
  					mPauseRecButton.setEnabled(true);
  					mCancelRecButton.setEnabled(true);
  					mStopButton.setEnabled(true);
  					break;
  				case VRConst.PAUSESTATE:
  					mPauseRecButton.setEnabled(true);
  					break;
  				case VRConst.NONESTATE:
					mRecButton.setEnabled(true);
  					break;
  				}
			}
		}
	};

	/**
	 * Any message clears the input lock; onClick schedules it 200 ms after a click and
	 * onPrepareOptionsMenu 250 ms after the menu opens.
	 */
	public Handler keyUnlockHandler = new Handler(){
		public void handleMessage(Message msg){
			log("keyUnlockHandler: handleMessage ");
			mKeyLock = false;
		}
	};

	/**
	 * Does nothing when the state is unchanged; otherwise it records newState in mPreState. Moving
	 * to stopped removes the loops of the state being left, and moving to recording stops the
	 * blink and posts the time and bar loops at once. Moving to paused stops the recording loops
	 * and starts the blink. For example, going from PAUSESTATE to RECORDSTATE removes
	 * PauseTimeTask and then posts both recording tasks.
	 */
	public void handlingTimer(int beforeState, int newState)
	{
		log("handlingTimer : beforeState = " + beforeState + ", newState = " + newState);

		if(beforeState != newState)
		{
			mPreState = newState;
			switch(newState) {
				case VRConst.NONESTATE:
					if(beforeState == VRConst.PAUSESTATE)	{
						mHandlerPauseTime.removeCallbacks(PauseTimeTask);
					} else {
						mHandlerTimer.removeCallbacks(RecordingTimeTask);
						mHandlerAni.removeCallbacks(RecordingAniTask);
					}
					break;

				case VRConst.RECORDSTATE:
					if(beforeState == VRConst.PAUSESTATE) {
						mHandlerPauseTime.removeCallbacks(PauseTimeTask);
					}
					mHandlerTimer.postDelayed(RecordingTimeTask, 0);
					mHandlerAni.postDelayed(RecordingAniTask, 0);
					break;

				case VRConst.PAUSESTATE:
					if(beforeState == VRConst.RECORDSTATE) {
						mHandlerTimer.removeCallbacks(RecordingTimeTask);
						mHandlerAni.removeCallbacks(RecordingAniTask);
					}
					mVisible = true;
					mHandlerPauseTime.postDelayed(PauseTimeTask, 0);
					break;
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		log("onClick : v.getId()=" + v.getId() + ", hasWindowFocus = " + hasWindowFocus());

		// A click is accepted only with a bound service and no lock. The lock is set at once and
		// released 200 ms later, except in the cancel branch, which returns early.
		if( VRUtil.getVRServiceBinder() != null && !mKeyLock )
		{
			log("onClick : getRecordingState=" + VRUtil.getVRServiceBinder().getRecordingState());
			mKeyLock = true;

			switch(v.getId()) {
				case R.id.button_stop:
					if(VRUtil.getVRServiceBinder().getRecordingState() != VRConst.NONESTATE)
						stopRec(false);
					break;

				case R.id.button_rec:
					// Any open options menu is closed before recording starts.
					closeOptionsMenu();
					if(VRUtil.getVRServiceBinder().getRecordingState() == VRConst.NONESTATE)
						rec();
					break;

				// One button toggles the recording: a paused recording resumes and a running one
				// pauses.
				case R.id.button_rec_pause:
					log("onClick : rec_pause");
					if(VRUtil.getVRServiceBinder().getRecordingState() == VRConst.PAUSESTATE)
						rec();
					else if(VRUtil.getVRServiceBinder().getRecordingState() == VRConst.RECORDSTATE)
						pauseRec();
					break;

				case R.id.button_rec_cancel:
					if(VRUtil.getVRServiceBinder().getRecordingState() != VRConst.NONESTATE)
					{
						// the key lock is released when the dialog is dismissed
						cancelPopup();
						return;
					}
					else
					{
						// Nothing was started, so the lock is released immediately instead of
						// waiting for the delayed unlock.
						mKeyLock = false;
						return;
					}


                // Quality can change only while stopped. The button is refreshed from the stored
                // setting, so the selection always matches what was saved.
                case R.id.soundquality_high:
                	if(VRUtil.getVRServiceBinder().getRecordingState() == VRConst.NONESTATE){
                	VRUtil.setSoundQualityConfig(getBaseContext(), VRConst.TYPE_MP4);
					setSoundQualityButton(VRUtil.getSoundQualityConfig(getBaseContext()));
                	}
					break;

                case R.id.soundquality_normal:
                	if(VRUtil.getVRServiceBinder().getRecordingState() == VRConst.NONESTATE){
                	VRUtil.setSoundQualityConfig(getBaseContext(), VRUtil.mInitContentType);
					setSoundQualityButton(VRUtil.getSoundQualityConfig(getBaseContext()));
                	}
					break;

                case R.id.soundquality_mms:
                	if(VRUtil.getVRServiceBinder().getRecordingState() == VRConst.NONESTATE){
					VRUtil.setSoundQualityConfig(getBaseContext(), VRConst.TYPE_FOR_MMS);
					setSoundQualityButton(VRUtil.getSoundQualityConfig(getBaseContext()));
                	}
					break;
			}
			keyUnlockHandler.sendEmptyMessageDelayed(0,200);
		} else {
			log("onClick : getVRServiceBinder=" + VRUtil.getVRServiceBinder());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		log("onConfigurationChanged");
		super.onConfigurationChanged(newConfig);

		// The layout is inflated again for the new configuration, and the time, buttons and, when
		// paused, the frozen bars are restored from the service. An open cancel dialog is rebuilt
		// in the new configuration only while a recording still exists.
		setContentView(R.layout.recorder_main);

		setResources();
		getActionBar().setTitle(R.string.app_name);
		if(mMenu != null)
			invalidateOptionsMenu();

		if( VRUtil.getVRServiceBinder() != null ) {
			mRecordTime.setText(VRUtil.durationToString((int)(VRUtil.getVRServiceBinder().getTimerValue())));
			changeButton(VRUtil.getVRServiceBinder().getRecordingState(), 0);

			if(VRUtil.getVRServiceBinder().getRecordingState() == VRConst.PAUSESTATE)
				drawActiveFlowAnimation();

			if( cancelDialog != null && cancelDialog.isShowing() ) {
				cancelDialog.dismiss();
				cancelDialog = null;

				if(VRUtil.getRecInfoState(this) != VRConst.NONESTATE)
					cancelPopup();
			}
		}
	}

	/**
	 * In pick mode, a service timer already more than 99 ms past the limit stops the recording
	 * instead. For example, a timer of 60150 ms with a limit of 60000 ms stops it. Otherwise the
	 * wake lock, loops and hidden menu are set up before asking the service to start.
	 */
	public void rec(){
		log("rec : mMaxDuration = " + mMaxDuration + ", mTimer = " + VRUtil.getVRServiceBinder().getTimerValue());

		if(mRecordPickMode && VRUtil.getVRServiceBinder().getTimerValue() - mMaxDuration > 99)
			stopRec(false);
		else {
			log("rec : checkExternalSDCard() = "+ VRUtil.checkExternalSDCard() +
					", FreeSpace = " + VRUtil.getFreeSpace() + "MB");
			VRUtil.screenOn(mWakeLock);
			// Captured before handlingTimer overwrites mPreState, so a failed start can go back.
			// For example, a failed resume from PAUSESTATE removes the recording loops and
			// restarts the blink.
			int preState = mPreState;
			handlingTimer(VRUtil.getVRServiceBinder().getRecordingState(), VRConst.RECORDSTATE);

			setActionBarVisible(false);

			if(!VRUtil.getVRServiceBinder().startRecording(mMaxDuration))
			{
				log("rec : startRecording fail");
				setActionBarVisible(true);
				VRUtil.screenOff(mWakeLock);
				handlingTimer(VRConst.RECORDSTATE, preState);
				changeButton(preState, 200);
			} else {
				changeButton(VRConst.RECORDSTATE, 200);
				setButtonPressed();
			}
		}
	}

	/**
	 * The loops switch to paused before the service pauses. The label then shows the elapsed time
	 * that pauseRecord returns, so the frozen value matches the service.
	 */
	public void pauseRec(){
		log("pauseRec");
		VRUtil.screenOff(mWakeLock);
		handlingTimer(VRUtil.getVRServiceBinder().getRecordingState(), VRConst.PAUSESTATE);

		long pausedTime = VRUtil.getVRServiceBinder().pauseRecord();
		mRecordTime.setText(VRUtil.durationToString((int)pausedTime));

		changeButton(VRUtil.getVRServiceBinder().getRecordingState(), 200);
		setButtonPressed();
	}

	/**
	 * Recordings under 1000 ms are cancelled rather than saved; for example, 850 ms gives the
	 * one-second toast. When bNotEnoughMemory is true that toast and the menu restore are skipped,
	 * because the caller shows its own message. finishRecording receives false when paused and
	 * true when recording.
	 */
	public void stopRec(boolean bNotEnoughMemory){
		log("stopRec : bNotEnoughMemory = " + bNotEnoughMemory);


		if(VRUtil.getVRServiceBinder().getTimerValue() < 1000){
			CancelRec(false);
			if(!bNotEnoughMemory){
				VRUtil.showToast(this, getString(R.string.onesec));
				setActionBarVisible(true);
			}
		}else {
			handlingTimer(VRUtil.getVRServiceBinder().getRecordingState(), VRConst.NONESTATE);
			initFlowAnimation();
			boolean result;

			if( VRUtil.getVRServiceBinder().getRecordingState() == VRConst.PAUSESTATE )
				result = VRUtil.getVRServiceBinder().finishRecording(false);
			else
				result = VRUtil.getVRServiceBinder().finishRecording(true);

			setActionBarVisible(true);

			// A stop forced by onResume in pick mode only resets the screen. After any other stop,
			// a saved file that was not stopped by Back opens the list at the new file, or, in
			// pick mode, the attach screen for a result.
			if(result && mStopByMMSFlag){
				mStopByMMSFlag = false;
				VRUtil.screenOff(mWakeLock);
				mRecordTime.setText(R.string.initTime);
				changeButton(VRUtil.getVRServiceBinder().getRecordingState(), 200);
			}else{
				log("stopRec : result = " + result + ", hasWindowFocus =" + hasWindowFocus());

				if(result && !mBackPressFlag)
				{
					log("stopRec : hasWindowFocus() = " + hasWindowFocus());
					if(!mRecordPickMode)
					{
						// No list screen is opened during a call; the screen is still reset below.
						if(!VRUtil.isCallState(this))
						{
							Intent i = new Intent(this, ListPlayerActivity.class);
							i.putExtra("VoicePathIndex", VRUtil.getVRServiceBinder().getRecentFileIndex());
							startActivity(i);
						}
					}else{
						Intent i = new Intent(this, PlayerForMMSAttach.class);
						i.putExtra("FILEINDEX", VRUtil.getVRServiceBinder().getRecentFileIndex());
						i.putExtra("FILEPATH", VRUtil.getVRServiceBinder().getRecentPath());
						i.setAction(Intent.ACTION_PICK);
						startActivityForResult(i, VRConst.ATTACH_REQUEST);
					}
				}

				VRUtil.screenOff(mWakeLock);
				mRecordTime.setText(R.string.initTime);
				changeButton(VRUtil.getVRServiceBinder().getRecordingState(), 200);
				setButtonPressed();
			}
		}
	}

	/**
	 * Builds the confirm dialog. Yes discards the recording and shows the menu items again, and No
	 * keeps them hidden. The dismiss listener clears mKeyLock whether the dialog closes by a
	 * button or by Back.
	 */
	public void cancelPopup()
	{
		log("CancelPopup");

		cancelDialog = new AlertDialog.Builder(this)
		.setTitle(R.string.Dialog_Cancel_Title)
		.setMessage(getString(R.string.Dialog_Cancel_MSG))
		.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				CancelRec(false);
				VRUtil.showToast(RecorderActivity.this, getString(R.string.record_canceled));
				setActionBarVisible(true);
			}
		}).setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					setActionBarVisible(false);
				}
		}).create();
		cancelDialog.show();

		// Click sounds on both dialog buttons are turned off only while actively recording.
		boolean enable = VRUtil.getVRServiceBinder().getRecordingState()
				!= VRConst.RECORDSTATE ? true : false;
		((AlertDialog)cancelDialog).getButton(DialogInterface.BUTTON_POSITIVE).setSoundEffectsEnabled(enable);
		((AlertDialog)cancelDialog).getButton(DialogInterface.BUTTON_NEGATIVE).setSoundEffectsEnabled(enable);
		cancelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				mKeyLock = false;
			}
		});
	}

	/**
	 * The loops are stopped and the bars cleared before the service discards the recording, so no
	 * task reads a stopped recording. When sdError is true, onPause reports a removed card and the
	 * save location is reloaded.
	 */
	public void CancelRec(boolean sdError){
		log("CancelRec");
		handlingTimer(VRUtil.getVRServiceBinder().getRecordingState(), VRConst.NONESTATE);
		initFlowAnimation();

		VRUtil.getVRServiceBinder().cancelRecording();

		changeButton(VRUtil.getVRServiceBinder().getRecordingState(), 200);
		mRecordTime.setText(R.string.initTime);
		VRUtil.screenOff(mWakeLock);

		if(sdError){
			VRUtil.showToast(this,
					getString(R.string.sdcard_error));
			VRUtil.loadSaveLocationConfig(getBaseContext());
		}
	}

	/**
	 * Re-posts itself every 300 ms until the service binder exists, then stops. It does nothing
	 * else.
	 */
	Handler menuEnableHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){

			log("menuEnableHandler : getVRServiceBinder " + VRUtil.getVRServiceBinder());

			if(VRUtil.getVRServiceBinder() == null)
				menuEnableHandler.sendEmptyMessageDelayed(0, 300);
		}
	};

	/**
	 * Before the menu exists this only starts the retry handler. Otherwise items change only
	 * outside a call and while stopped or unbound. The view_safebox item follows the
	 * "persist.finger.bumper.state" property: 1 shows it when enabled and stopped, 0 hides it, and
	 * other values leave it alone.
	 */
	public void menuEnabled(boolean enabled) {

		log("menuEnabled : mMenu " + mMenu + ", enabled =" + enabled);

		if(mMenu == null){
			menuEnableHandler.sendEmptyMessageDelayed(0, 300);
		} else {
			if(!VRUtil.isCallState(this)
					&&(VRUtil.getVRServiceBinder() == null
					|| VRUtil.getVRServiceBinder().getRecordingState() == VRConst.NONESTATE)) {

				mMenu.findItem(R.id.action_list).setEnabled(enabled);
				mMenu.findItem(R.id.action_settings).setEnabled(enabled);

				if(enabled) {
					mMenu.findItem(R.id.action_list).setIcon(R.drawable.actionbar_icon_list_w);
					mMenu.findItem(R.id.action_settings).setIcon(R.drawable.actionbar_icon_setting_w);
				}
				else {
					mMenu.findItem(R.id.action_list).setIcon(R.drawable.actionbar_icon_list_w_dim);
					mMenu.findItem(R.id.action_settings).setIcon(R.drawable.actionbar_icon_setting_w_dim);
				}

				int state = SystemProperties.getInt("persist.finger.bumper.state", 0);
				if(state == 1) {
					if(enabled){
						if(VRUtil.getVRServiceBinder() != null){
							if(VRUtil.getVRServiceBinder().getRecordingState() == VRConst.NONESTATE)
								mMenu.findItem(R.id.action_view_safebox).setVisible(true);
							else
								mMenu.findItem(R.id.action_view_safebox).setVisible(false);
						}else
							mMenu.findItem(R.id.action_view_safebox).setVisible(false);
					}else
						mMenu.findItem(R.id.action_view_safebox).setVisible(enabled);
				}else if(state == 0){
					mMenu.findItem(R.id.action_view_safebox).setVisible(false);
				}
			}
		}
	}

	/**
	 * Opens a collector only to read the count, then closes its cursor. A count of zero or less
	 * marks the list as empty.
	 */
	public void onCheckEmptyList()
	{
		VoiceDataCollector voiceDataCollector = new VoiceDataCollector(this);
		mEmptyListFlag = false;

		if(voiceDataCollector.getCount() <= 0)
			mEmptyListFlag = true;
		voiceDataCollector.closeCursor();
		log("onCheckEmptyList : mEmptyListFlag = " + mEmptyListFlag);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		log("onCreateOptionsMenu");
		// Kept so that receivers, the call listener and the visibility helpers can change items
		// after creation.
		mMenu = menu;
		getMenuInflater().inflate(R.menu.menu_actions, menu);
		mMenu.findItem(R.id.action_list).setVisible(!mRecordPickMode && !mEmptyListFlag);
		mMenu.findItem(R.id.action_settings).setVisible(true);
		mMenu.findItem(R.id.action_attach).setVisible(false);
		mMenu.findItem(R.id.action_record).setVisible(false);
		mMenu.findItem(R.id.action_delete).setVisible(false);
		mMenu.findItem(R.id.action_share).setVisible(false);
		mMenu.findItem(R.id.action_upload).setVisible(false);

		// The view_safebox item appears only when this property reads 1 and the activity is not in
		// pick mode.
		int state = SystemProperties.getInt("persist.finger.bumper.state", 0);
		if(state == 1)
			mMenu.findItem(R.id.action_view_safebox).setVisible(!mRecordPickMode);
		else if(state == 0)
			mMenu.findItem(R.id.action_view_safebox).setVisible(false);

		mMenu.findItem(R.id.action_export).setVisible(false);

		// During a call, both the list and view_safebox items are hidden whatever was set above.
		if(VRUtil.isCallState(this)) {
			mMenu.findItem(R.id.action_view_safebox).setVisible(false);
			mMenu.findItem(R.id.action_list).setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		log("onPrepareOptionsMenu");

		// Opening the menu locks input for 250 ms, so a tap that lands just as the menu opens is
		// ignored.
		mKeyLock = true;
		keyUnlockHandler.sendEmptyMessageDelayed(0,250);

		controlActionBar();

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		// Items act only when the service is bound, stopped and unlocked. Each item sets the lock
		// and schedules no unlock, so it stays set until onResume clears it when the user returns,
		// or until a failure branch below clears it.
		if(VRUtil.getVRServiceBinder() != null
				&& VRUtil.getVRServiceBinder().getRecordingState() == VRConst.NONESTATE
				&& !mKeyLock)
		{
			switch(item.getItemId())
			{
			case R.id.action_list:
				log("onOptionsItemSelected : mEmptyListFlag = " + mEmptyListFlag);
				mKeyLock = true;
				Intent i = new Intent(this, ListPlayerActivity.class);
				startActivity(i);
				return handled;

			case R.id.action_settings:
				log("onOptionsItemSelected : action_settings");
				mKeyLock = true;
				Intent intent = new Intent(this, SettingsActivity.class);
				startActivity(intent);
				return handled;

			// If VRUtil reports the mode as unlocked, the list in the other package opens
			// directly. Otherwise a lock screen is started for a result, and onActivityResult
			// opens the list after an accepted code.
			case R.id.action_view_safebox:
				log("onOptionsItemSelected : action_view_safebox");
				mKeyLock = true;

				mStartSecretVR = true;
				VRUtil.setLockRecentApp(this, true);

				boolean state = VRUtil.isSecretModeUnLock(this);
				if(state)
				{
					Intent safeboxListIntent = new Intent();
					safeboxListIntent.setClassName("com.almero.app.safebox.view.voicerec", "com.almero.app.safebox.view.voicerec.activity.ListPlayerActivity");
					safeboxListIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					safeboxListIntent.setAction(Intent.ACTION_MAIN);
					try
					{
						startActivity(safeboxListIntent);
					}catch(ActivityNotFoundException e)
					{
						VRUtil.showToast(this, getString(R.string.excute_error));
						mKeyLock = false;
					}
				}else {
					try
					{
						Intent lockScreenIntent = new Intent();
						lockScreenIntent.setAction("com.almero.app.safebox.lockscreen");
						startActivityForResult(lockScreenIntent, VRConst.REQUEST_FINGERSCAN_VIEWSAFEBOX);
					}catch(Exception e)
					{
						VRUtil.showToast(this, getString(R.string.excute_error));
						mKeyLock = false;
					}
				}
				break;
				}
				handled = true;
		}else {
			log("onOptionsItemSelected : mKeyLock = " + mKeyLock);
		}
		return handled;
	}

	/**
	 * super.onBackPressed runs first and ends the activity. An active recording is then saved,
	 * with mBackPressFlag keeping stopRec from opening a follow-up screen.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		log("onBackPressed : getVRServiceBinder = " + VRUtil.getVRServiceBinder());
		if(VRUtil.getVRServiceBinder() != null && !mKeyLock)
		{
		    mKeyLock = true;
		    if(VRUtil.getVRServiceBinder().getRecordingState() != VRConst.NONESTATE)
		    {
		    	mBackPressFlag = true;
		        stopRec(false);
		    }
		} else {
			log("onBackPressed : mKeyLock = " + mKeyLock);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		log("onPause : getVRServiceBinder = " + VRUtil.getVRServiceBinder());
		if(VRUtil.getVRServiceBinder() != null){
			log("onPause : getRecordingState() = " + VRUtil.getVRServiceBinder().getRecordingState());
		}

		// Storage setting "1" with the card gone cancels the recording with the card-error toast.
		if(VRUtil.getStorageLocationConfig(getBaseContext()).equals("1")
				&& !VRUtil.checkExternalSDCard()){
			log("onPause :  remove sd card");

			CancelRec(true);
		}

		// In pick mode, a recording still running is stopped and returned to the caller. Otherwise
		// only the screen's loops stop, and the recording continues in the service.
		if(VRUtil.getVRServiceBinder() != null
				&& VRUtil.getVRServiceBinder().getRecordingState() != VRConst.NONESTATE)
		{
			if(mRecordPickMode)
				stopRecordForAttach();
			else
				handlingTimer(VRUtil.getVRServiceBinder().getRecordingState(), VRConst.NONESTATE);
		}

		VRUtil.setHasWindowFocusAfterNsec(false);

			// After unbinding, a recording that is still live schedules the foreground switch for
			// 300 ms later.
			VRUtil.unbindFromService(this);
			if(VRUtil.getVRServiceBinder() != null
					&& VRUtil.getVRServiceBinder().getRecordingState() != VRConst.NONESTATE ){
				handler.sendEmptyMessageDelayed(0, 300);
			}
	}

	@Override
	protected void onStop() {
		log("onStop");
		super.onStop();
	}


	private static TelephonyManager mTelephonyManager;
	/** True in the instance whose listener registerTelephonyListener registered. */
	private boolean mListensToCallState = false;
	/**
	 * Runs 300 ms after onPause. If onResume has set the focus flag again by then, nothing
	 * happens; otherwise the wake lock is released and the service is moved to the foreground.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(!VRUtil.hasWindowFocusAfterNsec()) {
				VRUtil.screenOff(mWakeLock);
				VRUtil.getVRServiceBinder().setForeground();
			}
		}
	};

	/**
	 * Reacts only to the two bumper test actions. The locked-list item is shown only while
	 * stopped. Before the options menu exists there is no item to change.
	 */
	private BroadcastReceiver mBootCompleteReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(mMenu == null){
				return;
			}
			if(intent.getAction().equals("com.almero.app.fingerscan.bumper.test.on")){
				if(VRUtil.getRecInfoState(RecorderActivity.this) == VRConst.NONESTATE){
					mMenu.findItem(R.id.action_view_safebox).setVisible(true);
				}
			}else if(intent.getAction().equals("com.almero.app.fingerscan.bumper.test.off")){
				mMenu.findItem(R.id.action_view_safebox).setVisible(false);
			}
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		isWindowFocusChanged = true;

		log("onWindowFocusChanged : hasFocus =" + hasFocus);
		// The menu is refreshed on gaining focus only outside a call and once the menu exists.
		if(hasFocus && !VRUtil.isCallState(this) && mMenu != null) {
			controlActionBar();
		}
	}

	/**
	 * Picks the _l drawable variants for the pause button in landscape.
	 */
	public boolean isLandscape(){
		return (getResources().getConfiguration().orientation
			== Configuration.ORIENTATION_LANDSCAPE) ? true : false;
	}

	/**
	 * Looks only at the top task. It acts when this activity is on top or the service is actively
	 * recording. Going off-hook saves an active or paused recording, or stops and attaches it in
	 * pick mode, shows a toast when nothing is recording, and then closes the registered
	 * activities. Ringing or idle only refreshes the menu.
	 */
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener(){

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> alltasks = am.getRunningTasks(1);

			for (ActivityManager.RunningTaskInfo aTask : alltasks) {
				if( aTask.topActivity.getClassName().equals(
						"com.almero.app.voicerecorder.activity.RecorderActivity") ||
						(VRUtil.getVRServiceBinder() != null && VRUtil.getVRServiceBinder().getRecordingState() == VRConst.RECORDSTATE)) {

					if(state == TelephonyManager.CALL_STATE_OFFHOOK) {
						if(VRUtil.getVRServiceBinder() != null &&
								(VRUtil.getVRServiceBinder().getRecordingState() == VRConst.RECORDSTATE
								|| VRUtil.getVRServiceBinder().getRecordingState() == VRConst.PAUSESTATE)) {
							if(mRecordPickMode)
								stopRecordForAttach();
							else
								VRUtil.getVRServiceBinder().finishRecording(true);
						} else {
							VRUtil.showToast(getApplicationContext(), getString(R.string.unable_usingPVM));
						}
						VRUtil.removeActivities();
					} else if(( state == TelephonyManager.CALL_STATE_RINGING ||
							state == TelephonyManager.CALL_STATE_IDLE )&&
							mMenu != null) {
						controlActionBar();
					}
				}
			}
		}
	};

	private void registerTelephonyListener(){

		// The manager is static, so the listener is registered once. onDestroy of the instance
		// that registered it unregisters it and clears the field.
		if(mTelephonyManager == null){
			mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			mListensToCallState = true;
		}
	}

	private final int imageCnt = 35;
	/**
	 * Index of the middle bar: (35 - 1) / 2 = 17. New amplitude values enter here.
	 */
	private final int centerImageIdx = (imageCnt-1)/2;
	private final int colorCnt = 14;

	/**
	 * Indexed by amplitude grade, so the 14 entries cover grades 0 to 13 from
	 * calculateAmplitudeGrade.
	 */
	public static int[] activeFlowAnimationImageSet = {
		R.drawable.voicerecorder_equalizer_0,
		R.drawable.voicerecorder_equalizer_1,
		R.drawable.voicerecorder_equalizer_2,
		R.drawable.voicerecorder_equalizer_3,
		R.drawable.voicerecorder_equalizer_4,
		R.drawable.voicerecorder_equalizer_5,
		R.drawable.voicerecorder_equalizer_6,
		R.drawable.voicerecorder_equalizer_7,
		R.drawable.voicerecorder_equalizer_8,
		R.drawable.voicerecorder_equalizer_9,
		R.drawable.voicerecorder_equalizer_10,
		R.drawable.voicerecorder_equalizer_11,
		R.drawable.voicerecorder_equalizer_12,
		R.drawable.voicerecorder_equalizer_13,
	};

	/**
	 * Bar view ids in screen order; the 35 entries match imageCnt.
	 */
	public static int[] activeFlowImageViewSet = {
		R.id.equalizer0, R.id.equalizer1, R.id.equalizer2, R.id.equalizer3,
		R.id.equalizer4, R.id.equalizer5, R.id.equalizer6, R.id.equalizer7,
		R.id.equalizer8, R.id.equalizer9, R.id.equalizer10, R.id.equalizer11,
		R.id.equalizer12, R.id.equalizer13, R.id.equalizer14, R.id.equalizer15,
		R.id.equalizer16, R.id.equalizer17, R.id.equalizer18, R.id.equalizer19,
		R.id.equalizer20, R.id.equalizer21, R.id.equalizer22, R.id.equalizer23,
		R.id.equalizer24, R.id.equalizer25, R.id.equalizer26, R.id.equalizer27,
		R.id.equalizer28, R.id.equalizer29, R.id.equalizer30, R.id.equalizer31,
		R.id.equalizer32, R.id.equalizer33, R.id.equalizer34
	};

	/**
	 * Each handler drives one loop: bars every 70 ms, time about every 100 ms, and the paused
	 * blink every 500 ms.
	 */
	private Handler mHandlerAni = new Handler();
	private Handler mHandlerTimer = new Handler();
	private Handler mHandlerPauseTime = new Handler();

	private int[] activeFlowAnimationArr;
	/**
	 * Shifts grades outward from the centre: indices 18 to 34 take the value of their left
	 * neighbour, and indices 0 to 16 take that of their right neighbour. Both sides copy the old
	 * centre value before index 17 receives the new grade, so the bars spread from the middle to
	 * both edges.
	 */
	public void activeFlowAnimation()
	{
			for(int i=imageCnt-1; i>centerImageIdx; i--) {
				activeFlowAnimationArr[i] = activeFlowAnimationArr[i-1];
		}

		for(int i=0; i<centerImageIdx; i++) {
			activeFlowAnimationArr[i] = activeFlowAnimationArr[i+1];
		}
			activeFlowAnimationArr[centerImageIdx] = calculateAmplitudeGrade(VRUtil.getVRServiceBinder().getAmplitude());
			drawActiveFlowAnimation();
	}

	/**
	 * Draws every bar from its grade. Grade 0 still draws the equalizer_0 image, whereas
	 * initFlowAnimation leaves bars with no background.
	 */
	private void drawActiveFlowAnimation()
	{
		for(int i=0; i<imageCnt; i++) {
			imageViewAnimationArr[i].setBackgroundResource(activeFlowAnimationImageSet[activeFlowAnimationArr[i]]);
		}
	}

	/**
	 * Needs both arrays to exist, so it cannot run before setResources and initialization.
	 * Backgrounds are cleared and every grade is reset to 0.
	 */
	public void initFlowAnimation()
	{
		log("initFlowAnimation");

		for(int i=0; i<imageCnt; i++) {
			imageViewAnimationArr[i].setBackground(null);
		}

		for(int i=0; i<imageCnt; i++) {
			activeFlowAnimationArr[i] = 0;
		}
	}

	private ImageView[] imageViewAnimationArr;


	/**
	 * Amplitudes below 50 give 0. From there, 900-wide bands give 1 up to 899, 2 for 900 to 1799,
	 * and so on, with 10800 and above giving 13. For example, 2500 is at least 1800 but below
	 * 2700, so it gives grade 3.
	 */
	private int calculateAmplitudeGrade(int amplitude)
	{
		int gradeUnit = 900;
		int grade =0;

		if( amplitude < 50 ) {
			grade = 0;
		} else if( amplitude < gradeUnit ) {
			grade = 1;
		} else if( amplitude < gradeUnit*2 ) {
			grade = 2;
		} else if( amplitude < gradeUnit*3 ) {
			grade = 3;
		} else if( amplitude < gradeUnit*4 ) {
			grade = 4;
		} else if( amplitude < gradeUnit*5 ) {
			grade = 5;
		} else if( amplitude < gradeUnit*6 ) {
			grade = 6;
		} else if( amplitude < gradeUnit*7 ) {
			grade = 7;
		} else if( amplitude < gradeUnit*8 ) {
			grade = 8;
		} else if( amplitude < gradeUnit*9 ) {
			grade = 9;
		} else if( amplitude < gradeUnit*10 ) {
			grade = 10;
		} else if( amplitude < gradeUnit*11 ) {
			grade = 11;
		} else if( amplitude < gradeUnit*12 ) {
			grade = 12;
		} else {
			grade = 13;
		}

		return grade;
	}

	/**
	 * Reschedules itself every 70 ms only while the service reports recording. Any other state, or
	 * an unbound service, ends the loop.
	 */
	private final Runnable RecordingAniTask = new Runnable() {
		public void run() {
			if(VRUtil.getVRServiceBinder() == null) {
				return;
			}

			if( VRUtil.getVRServiceBinder().getRecordingState() == VRConst.RECORDSTATE ) {
				activeFlowAnimation();
				mHandlerAni.postDelayed(RecordingAniTask, 70);
			}
		}
	};

	/**
	 * Flips the time label every 500 ms while paused and stops rescheduling once the state
	 * changes.
	 */
	public Runnable PauseTimeTask = new Runnable(){
		public void run(){
			if(VRUtil.getVRServiceBinder().getRecordingState() == VRConst.PAUSESTATE){
				mVisible = !mVisible;

				if(mVisible)
					mRecordTime.setVisibility(View.VISIBLE);
				else
					mRecordTime.setVisibility(View.INVISIBLE);
				mHandlerPauseTime.postDelayed(this, 500);
			}
		}
	};

	/**
	 * Reads the service timer about every 100 ms. Once the timer is more than 99 ms past the
	 * pick-mode limit, or past mInitMaxduration with TYPE_FOR_MMS quality, the label is no longer
	 * updated, so it holds its last value.
	 */
	private final Runnable RecordingTimeTask = new Runnable() {
		public void run() {
			if(VRUtil.getVRServiceBinder() == null) {
				return;
			}

			if( VRUtil.getVRServiceBinder().getRecordingState() == VRConst.RECORDSTATE ) {
				mTimer = VRUtil.getVRServiceBinder().getTimerValue();
				if((mRecordPickMode && mTimer-mMaxDuration > 99)
					|| (VRUtil.getSoundQualityConfig(getBaseContext()) == VRConst.TYPE_FOR_MMS && mTimer-VRUtil.mInitMaxduration > 99))
				{
					log("RecordingTimeTask 1 :  mTimer() = "
							+ mTimer + " / " + mMaxDuration + ", intMaxDuration=" + VRUtil.mInitMaxduration);
				} else {
					mRecordTime.setText(VRUtil.durationToString((int)mTimer));
				}

				// When the service raises its stop flag, the recording is stopped rather than
				// rescheduled. Free space below 10, logged by rec in MB, stops it as memory-full
				// and shows that toast.
				if(VRUtil.getVRServiceBinder().getStopFlag()){
					log("RecordingTimeTask 2 :  mTimer() = "
							+ mTimer + " / " + mMaxDuration + ", intMaxDuration=" + VRUtil.mInitMaxduration);

					if(VRUtil.getFreeSpace() < 10){
						stopRec(true);
						VRUtil.showToast(RecorderActivity.this, getString(R.string.Stop_FullMemory));
					} else
						stopRec(false);
				}
				else {
					mHandlerTimer.postAtTime(this, SystemClock.uptimeMillis()+100);
				}

			}
		}
	};

	private void registerMediaScanningReceiver() {

		// On any broadcast that matches the scanner filter, the stored error record is removed if
		// VRUtil reports scanning. The empty flag and the list item are then refreshed.
		mediaScanReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				log("onReceive = " + intent.getAction());

				if(VRUtil.getMediaScanningState(RecorderActivity.this)){
					deleteSDCardErrorFile();
				}

				onCheckEmptyList();
				if(mMenu != null)
					mMenu.findItem(R.id.action_list).setVisible((mRecordPickMode | mEmptyListFlag)? false : true);
			}
		};
		registerReceiver(mediaScanReceiver, VRUtil.getMediaScannerIntentFilter());
	}

	/**
	 * Runs only with a card present and at least one recording. The stored error path is cleared
	 * only when deleteErrorRecord removed more than 0 records.
	 */
	private void deleteSDCardErrorFile() {

		if(VRUtil.checkExternalSDCard())
		{
			VoiceDataCollector voiceDataCollector = new VoiceDataCollector(this);

			if(voiceDataCollector.getCount() > 0)
			{
				String mErrorFilePath = VRUtil.getSDCardErrorFilePath(this);
				log("mErrorFilePath = " + mErrorFilePath);
				if(mErrorFilePath != null){
					if(voiceDataCollector.deleteErrorRecord(mErrorFilePath) > 0){
						VRUtil.setSDCardErrorFilePath(this, null);
					}
				}
			}
			voiceDataCollector.closeCursor();
		}
	}

	private void registerRemoteControlReceiver(){

		remoteControlReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				log("remoteControlReceiver : action=" + intent.getAction());

				// Two actions are registered, but only the exception action does anything, and
				// only when bound and outside a call. It resets the screen to stopped and, in pick
				// mode, returns the recent file to the caller.
				if(intent.getAction() != null) {
					log("remoteControlReceiver : getVRServiceBinder()=" + VRUtil.getVRServiceBinder());
					if(
							VRUtil.getVRServiceBinder() != null &&
							intent.getAction().equals("com.almero.app.voicerecorder.HANDLE_EXCEPTION_RECORDER")&&
							!VRUtil.isCallState(RecorderActivity.this)
							) {
						handlingTimer(mPreState, VRConst.NONESTATE);
						initFlowAnimation();
						changeButton(VRConst.NONESTATE, 200);
						mRecordTime.setText(R.string.initTime);
						VRUtil.screenOff(mWakeLock);
						if(mEmptyListFlag)
							onCheckEmptyList();

						if(VRUtil.getRecordPickMode())
						{
							log("remoteControlReceiver");
							attachRecordFile();
						}

						// Disabled again right after changeButton; the message changeButton queued
						// re-enables it 200 ms later.
						mRecButton.setEnabled(false);
						controlActionBar();
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.almero.app.voicerecorder.finishRecorderActivity");
		intentFilter.addAction("com.almero.app.voicerecorder.HANDLE_EXCEPTION_RECORDER");

		registerReceiver(remoteControlReceiver, intentFilter);
	}

	private void registerBumperReceiver(){

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.almero.app.fingerscan.bumper.test.on");
		intentFilter.addAction("com.almero.app.fingerscan.bumper.test.off");

		registerReceiver(mBootCompleteReceiver, intentFilter);
	}
	/**
	 * The pick-mode counterpart of stopRec: under 1000 ms it cancels with the one-second toast.
	 * Otherwise it saves, and unless Back caused the stop, hands the file straight to the caller
	 * instead of opening the attach screen.
	 */
	public void stopRecordForAttach(){

		log("stopRecordForAttach");

		if(VRUtil.getVRServiceBinder().getTimerValue() < 1000){
			CancelRec(false);
			VRUtil.showToast(this, getString(R.string.onesec));
		}else {
			handlingTimer(VRUtil.getVRServiceBinder().getRecordingState(), VRConst.NONESTATE);
			initFlowAnimation();
			boolean result;

			if( VRUtil.getVRServiceBinder().getRecordingState() == VRConst.PAUSESTATE )
				result = VRUtil.getVRServiceBinder().finishRecording(false);
			else
				result = VRUtil.getVRServiceBinder().finishRecording(true);

			if(result && !mBackPressFlag)
			{
				VRUtil.screenOff(mWakeLock);
				mRecordTime.setText(R.string.initTime);
				changeButton(VRUtil.getVRServiceBinder().getRecordingState(), 0);

				attachRecordFile();
			}
		}
	}

	/**
	 * Returns the service's most recent file URI as RESULT_OK data and finishes. Nothing happens
	 * when the service is not bound.
	 */
	public void attachRecordFile(){

		if(VRUtil.getVRServiceBinder() != null){
			Uri uri = VRUtil.getVRServiceBinder().getRecentFileUri();
			log("attachFile :  uri = " + uri);
			setResult(RESULT_OK, new Intent().setData(uri));
			finish();
		}
	}


	/**
	 * The list item is touched only when recordings exist and the activity is not in pick mode.
	 * The view_safebox item follows the same property rules as menuEnabled, and a call hides both
	 * items last.
	 */
	private void setActionBarVisible(boolean visible){
		if( mMenu != null ) {

			if(!mEmptyListFlag && !mRecordPickMode)
				mMenu.findItem(R.id.action_list).setVisible(visible);
			mMenu.findItem(R.id.action_settings).setVisible(visible);

			int state = SystemProperties.getInt("persist.finger.bumper.state", 0);
			if(state == 1) {
				if(visible){
					if(VRUtil.getVRServiceBinder() != null){
						if(VRUtil.getVRServiceBinder().getRecordingState() == VRConst.NONESTATE)
							mMenu.findItem(R.id.action_view_safebox).setVisible(true);
						else mMenu.findItem(R.id.action_view_safebox).setVisible(false);
					}else mMenu.findItem(R.id.action_view_safebox).setVisible(false);
				}else
					mMenu.findItem(R.id.action_view_safebox).setVisible(visible);
			}
			else if(state == 0)
				mMenu.findItem(R.id.action_view_safebox).setVisible(false);

			if(VRUtil.isCallState(this)){
				mMenu.findItem(R.id.action_view_safebox).setVisible(false);
				mMenu.findItem(R.id.action_list).setVisible(false);
			}

		}
	}

	/**
	 * Items are shown only when the stored state is stopped and hidden while recording or paused.
	 * Any other value leaves them unchanged.
	 */
	private void controlActionBar(){
		if(VRUtil.getRecInfoState(this) == VRConst.NONESTATE) {
			setActionBarVisible(true);
		}else if(VRUtil.getRecInfoState(this) == VRConst.RECORDSTATE) {
			setActionBarVisible(false);
		}else if(VRUtil.getRecInfoState(this) == VRConst.PAUSESTATE) {
			setActionBarVisible(false);
		}
	}



	/**
	 * Set when the view_safebox item is chosen, and consumed by the next onResume.
	 */
	private boolean mStartSecretVR = false;

    private static final int RESULT_OTHER_APP_FINGERSCAN_FAIL = 101;
    /**
     * Result codes that onActivityResult accepts as success in addition to RESULT_OK.
     */
    private static final int RESULT_VERIFY_OK = 31;
	private static final int RESULT_ENROL_OK = 32;
	private static final int RESULT_ADD_ENROL_OK = 33;

	/**
	 * Every message goes to Log.i under one fixed tag.
	 */
	private void log(String msg){
		String TAG = "VoiceRecorder : RecorderActivity";
		Log.i(TAG, msg);
	}
}
