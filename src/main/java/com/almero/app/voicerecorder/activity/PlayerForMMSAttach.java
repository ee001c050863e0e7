/*
 * Plays one recorded voice item from VRUtil's shared lists so it can be previewed and then handed
 * back as an attachment result. onCreate checks the launching intent against those lists and loads
 * the file into a PlayerUnit. It then binds the views and prepares a wake lock, audio focus and a
 * call-state listener. Play, pause and stop set mState, which changeButtonState turns into which
 * button layout is shown, while PlayerTimeTask polls the player position only during playback.
 * attachFile returns a MediaStore audio URI built from the item id via setResult and closes the
 * screen.
 */
package com.almero.app.voicerecorder.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.almero.app.voicerecorder.R;
import com.almero.app.voicerecorder.coreunits.PlayerUnit;
import com.almero.app.voicerecorder.util.VRConst;
import com.almero.app.voicerecorder.util.VRUtil;

/**
 * Implements OnClickListener so the two action buttons and three transport buttons share one click
 * handler, debounced by mKeyLock.
 */
public class PlayerForMMSAttach extends Activity implements OnClickListener {

	private Button mCancel_btn;
	private Button mAttach_btn;
	private ImageView  mStopButton;
	private ImageView  mPauseButton, mPlayButton;
	private LinearLayout  mPauseStopLayout, mPlayLayout;
	private TextView  mFileTime, mPlayTimer, mBubbleTextView;
	private SeekBar  mSeekBar;

	/**
	 * Length from PlayerUnit after a successful load; it is also the seek bar maximum, so seek bar
	 * progress and mTimer use the same units.
	 */
	private int mDuration = 0;
	/**
	 * Last known playback position, written by the poll task and by user drags, restored onto
	 * rebuilt views after a configuration change and reset to 0 by stopPlay.
	 */
	private long mTimer = 0; 
	// player states: 1 = play, 2 = pause, 3 = stop
	private int mTempStateForSeek = VRConst.NONESTATE; 
	private boolean mTouchSeekBar = false; 
	private int  mState = VRConst.NONESTATE;
	/**
	 * Index shared by VRUtil's mVoiceItemPath, mVoiceItemName and mVoiceItemId arrays, taken from
	 * the FILEINDEX extra.
	 */
	private int mItemIndex = 0;
	/**
	 * Set on each accepted click and cleared 200 ms later by keyUnlockHandler, so further clicks
	 * in that window are ignored.
	 */
	private boolean mKeyLock = false;
	/**
	 * Set by onBackPressed so that onPause skips returning the attachment result.
	 */
	private boolean mPressBackFlag = false;

	private TelephonyManager mTelephonyManager;
	private PowerManager mPm;
	private WakeLock mWakeLock;
	
	private AudioManager mAudioManager = null;
	
	private PlayerUnit mPlayerUnit;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mCancel_btn != null) {
			mCancel_btn = null;
		}			
		if (mAttach_btn != null) {
			mAttach_btn = null;
		}			
		if (mStopButton != null) {
			mStopButton = null;
		}			
		if (mPlayButton != null) {
			mPlayButton = null;
		}			
		if (mPauseButton != null) {
			mPauseButton = null;
		}			
		mPauseStopLayout = null;
		mPlayLayout = null;
		if (mPlayTimer != null) {
			mPlayTimer = null;
		}		
		if (mFileTime != null) {
			mFileTime = null;
		}		
		if (mBubbleTextView != null) {
			mBubbleTextView = null;
		}		
		if (mSeekBar != null) {
			mSeekBar.setOnSeekBarChangeListener(null);
			mSeekBar = null;
		}
		
		// Removing the pending poll before releasing the player keeps PlayerTimeTask from running
		// against a released PlayerUnit.
		if (HandlerPlay != null) {
			HandlerPlay.removeCallbacks(PlayerTimeTask);
			HandlerPlay = null;
		}
		
		// Null when onCreate returned before setPlayerUnit ran.
		if(mPlayerUnit != null) {
			mPlayerUnit.release();
		}
		
		if (mAudioManager != null) {
			mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
			mAudioManager = null;
		}
		
		// mTelephonyManager is null when onCreate finished early, because
		// registerTelephonyListener never ran.
		if (mTelephonyManager != null)
			mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

 		log("onCreate");

		// Without the shared path array there is nothing to index, so the activity finishes before
		// any player or view setup.
		if ( VRUtil.mVoiceItemPath == null ) {
			log ("VRUtil.mVoiceItemPath is null");
			finish ();
			
		}else if (getIntentConfig()) { // if file valid do behave 
			

			//2.Media Player
			setPlayerUnit(VRUtil.mVoiceItemPath[mItemIndex]);

			//3.Set resource for player
			setResources();

			//4.Action Bar
			getActionBarSettings();

			//5.Power resource
			mPm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// The lock is passed to VRUtil.screenOn when playback starts and to screenOff on pause
			// or stop.
			mWakeLock = mPm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "VoiceRecorder");

			mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			
			mKeyLock = false;

			registerTelephonyListener();
		}
		
	}
	
	/**
	 * Accepts the launch only if FILEPATH equals the path stored at FILEINDEX and the action is
	 * ACTION_PICK. Otherwise it switches the service mode back to the recorder, finishes and
	 * returns false. Example: FILEINDEX 2 with a matching path but a VIEW action gives false. A
	 * FILEINDEX outside the array throws ArrayIndexOutOfBoundsException.
	 */
	public boolean getIntentConfig() {
		boolean validFlag = true;  
		Intent startingIntent = getIntent();
		
		mItemIndex = startingIntent.getIntExtra("FILEINDEX", 0);
		String filePath = startingIntent.getStringExtra("FILEPATH");
		
		// A missing FILEPATH extra is null, which equals never matches, so the launch is rejected.
		if ( !VRUtil.mVoiceItemPath[mItemIndex].equals(filePath) ) {
			validFlag = false;
		}
		
		if ( validFlag ) {
			String action = startingIntent.getAction();
			if ( action != null && action.contentEquals(Intent.ACTION_PICK) ) {
				validFlag = true;
			}else {
				log ("getIntentConfig: action = "+ action+", mItemIndex = "+mItemIndex);
				validFlag = false;

				VRUtil.setServiceMode(this, VRConst.SERVICE_CONTROL_RECORDER);
				finish ();
			}
		}else {
			log ("file is not valid");
			VRUtil.setServiceMode(this, VRConst.SERVICE_CONTROL_RECORDER);
			finish ();
		}
				
		return validFlag;
	}
	
	/**
	 * Uses the application context, so the player does not hold a reference to this activity.
	 */
	public void setPlayerUnit(String filePath ) {
		log ("setPlayerUnit");
		
		mPlayerUnit = new PlayerUnit(getApplicationContext());
		if(!mPlayerUnit.loadMedia(filePath)) {
			VRUtil.showToast(this, this.getString(R.string.no_data));
			VRUtil.setServiceMode(PlayerForMMSAttach.this, VRConst.SERVICE_CONTROL_RECORDER);
			// finish only schedules closing, so onCreate still runs setResources and the rest of
			// its setup, with mDuration left at 0.
			finish ();
		} else {
			mDuration = mPlayerUnit.getDuration();
		}
	}

	/**
	 * Called from onCreate and again from onConfigurationChanged. It inflates the layout again and
	 * rebinds every view, which resets the seek bar to 0, so callers must restore the position
	 * afterwards.
	 */
	public void setResources() {
		log("setResources");

		setContentView(R.layout.player_for_msg);

		mCancel_btn = (Button) findViewById(R.id.action_button_cancel);
		mCancel_btn.setOnClickListener(this);
		mAttach_btn = (Button) findViewById(R.id.action_button_done);
		mAttach_btn.setOnClickListener(this);

		mStopButton = (ImageView) findViewById(R.id.button_stop);
		mStopButton.setOnClickListener(this);
		mPauseButton = (ImageView) findViewById(R.id.button_pause);
		mPauseButton.setOnClickListener(this);
		mPlayButton = (ImageView) findViewById(R.id.button_play);
		mPlayButton.setOnClickListener(this);

		mPauseStopLayout = (LinearLayout)findViewById(R.id.play_pause_stop_layout);
		mPlayLayout = (LinearLayout)findViewById(R.id.play_button_layout);

		mFileTime = (TextView)findViewById(R.id.file_time);
		mPlayTimer = (TextView)findViewById(R.id.playing_time);
		mBubbleTextView = (TextView)findViewById(R.id.bubble_text);
		mSeekBar = (SeekBar)findViewById(R.id.progressSeekBar);
		mSeekBar.setOnSeekBarChangeListener(seekBarListener);
		log("setResources: mDuration = " + mDuration);
		mFileTime.setText(VRUtil.durationToString(mDuration));
		mSeekBar.setMax(mDuration);
		mSeekBar.setProgress(0);

	}

	public void showBubbleText () {
		log("showBubbleText : mTouchSeekBar = " + mTouchSeekBar);
		if (mTouchSeekBar) {
			float knobPoint ;
			int seekBarThembWidth = VRUtil.getPxFromDip(PlayerForMMSAttach.this, 32) ;
			// Knob offset is the progress fraction times the track width minus a 32 dp thumb.
			// Example: progress 30000 of 60000 on a 500 px bar with a 64 px thumb gives 0.5 × 436
			// = 218.
			knobPoint = ((float)mSeekBar.getProgress()/mSeekBar.getMax())  * (mSeekBar.getMeasuredWidth() - seekBarThembWidth);

			mBubbleTextView.setText(VRUtil.durationToString(mSeekBar.getProgress()));
			moveBubbleText((int) knobPoint);

			findViewById(R.id.bubble_layout).setVisibility(View.VISIBLE); 
		} else {
			try {
				findViewById(R.id.bubble_layout).setVisibility(View.INVISIBLE);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Left margin is the play timer width, plus the knob offset, seek bar margin and half the
	 * thumb, minus half the bubble width, which centres the bubble over the thumb. Example: 100 +
	 * 218 + 20 + 32 − 40 = 330 px.
	 */
	public void moveBubbleText (int knobPoint) {
		int seekBarLeftMarginValue = (int) getResources()
				.getDimension(R.dimen.player_seekBar_leftmargin);
		int seekBarThembWidthHalf = VRUtil.getPxFromDip(PlayerForMMSAttach.this, 16) ;
		RelativeLayout bubbleLayout = (RelativeLayout)findViewById(R.id.bubble_layout);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)bubbleLayout.getLayoutParams();
		lp.leftMargin = mPlayTimer.getWidth() + knobPoint + seekBarLeftMarginValue
					+ seekBarThembWidthHalf - mBubbleTextView.getWidth() / 2;
		bubbleLayout.setLayoutParams(lp);
	}

	private final OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar sBar) {

			onChangeOptionAttachBtnState(true);

			mTouchSeekBar = false;

			showBubbleText();

			// Resets to NONESTATE after resuming so a later drag starts from a clean state.
			if ( mTempStateForSeek == VRConst.PLAYSTATE) {
				onPlay ();
				mTempStateForSeek = VRConst.NONESTATE;
			}	

			try {
				findViewById(R.id.bubble_layout).setVisibility(View.INVISIBLE);
			} catch(Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onStartTrackingTouch(SeekBar sBar) {
			log("onStartTrackingTouch");

			mTouchSeekBar = true;

			showBubbleText();

			// Because mTempStateForSeek now holds PLAYSTATE, pausePlay keeps the pause/stop layout
			// visible during the drag.
			mTempStateForSeek = mState;
			if( mTempStateForSeek == VRConst.PLAYSTATE) {
				pausePlay();
			}	

			onChangeOptionAttachBtnState(false);
		}

		@Override
		public void onProgressChanged(SeekBar sBar, int progress, boolean fromUser) {
			// Only user drags are handled here. Progress set by the poll task or stopPlay does not
			// feed back into setStartTime.
			if ( fromUser ) {
				mTimer = mSeekBar.getProgress();
				mPlayTimer.setText(VRUtil.durationToString((int)mTimer));
				mPlayerUnit.setStartTime((int)mTimer);

				showBubbleText();
			}
		}
	};
	public Handler HandlerPlay = new Handler();
	/**
	 * Reschedules itself 30 ms ahead while mState is PLAYSTATE. It stops when pausePlay or
	 * stopPlay removes it, or when it sees playback complete and calls stopPlay.
	 */
	public Runnable PlayerTimeTask = new Runnable() {  
		public void run() {
			if ( mState== VRConst.PLAYSTATE) {
				mTimer = mPlayerUnit.getCurrentPosition();
				// The seek bar moves only for positions in (0, mDuration −
				// MEDIA_PLAY_DURATION_GAP], while the timer text follows every position.
				if ( 0 < mTimer && mTimer <= mDuration-VRConst.MEDIA_PLAY_DURATION_GAP) {
					mSeekBar.setProgress((int)mTimer);
				}
				mPlayTimer.setText(VRUtil.durationToString((int)mTimer));

				if ( mPlayerUnit.isPlayComplete() ) {
					stopPlay();
				} else {
					HandlerPlay.postAtTime(PlayerTimeTask, SystemClock.uptimeMillis()+30);}
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	public void getActionBarSettings() {
		getActionBar().setDisplayOptions( ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE );
		// The title comes from the name at the same index as the path being played.
		getActionBar().setTitle(VRUtil.mVoiceItemName[mItemIndex]);
	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_attach:
			attachFile();
			break;
		default:
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	private void onChangeOptionAttachBtnState(boolean state) {

	}

	/**
	 * Builds the result URI by appending the item id to the external audio content URI. Example:
	 * id 42 gives that URI followed by /42.
	 */
	public void attachFile() {
		int voiceDataId = VRUtil.mVoiceItemId[mItemIndex];
		Uri uri = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + voiceDataId);
		MediaStore.Audio.Media.getContentUriForPath ("audio");
		log("attachFile : uri = " + uri);
		setResult(RESULT_OK, new Intent().setData(uri));
		finish();

	}

	@Override
	public void onBackPressed() {
		log("onBackPressed");
		VRUtil.setServiceMode(PlayerForMMSAttach.this, VRConst.SERVICE_CONTROL_RECORDER);
		// The flag must be set before finish so that the following onPause does not call
		// attachFile.
		mPressBackFlag = true;
		finish();
	}

	@Override
	public void onClick(View v) {
		log("onClick : mKeyLock="+mKeyLock+", getId = " + v.getId());
		// Clicks are dropped while locked, and the lock is released 200 ms later whichever button
		// was pressed.
		if (mKeyLock == false) {
			mKeyLock = true;
			switch(v.getId()) {
			case R.id.action_button_cancel:
				finish();
				break;
			case R.id.action_button_done:
				attachFile();
				break;
			case R.id.button_play:
				// Playback is refused during a call and a toast explains why.
				if ( VRUtil.isCallState(this) ) {
					VRUtil.showToast(this , this.getString(R.string.unable_to_play_during_call));
				}else {
					onPlay();
				}
				break;

			case R.id.button_stop:
				stopPlay();
				break;

			case R.id.button_pause:
				pausePlay();
				break;
			}
			keyUnlockHandler.sendEmptyMessageDelayed(0, 200);
		}
	}

	public Handler keyUnlockHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			log("keyUnlockHandler: handleMessage ");
			mKeyLock = false;
		}
	};

	/**
	 * Audio focus is requested before playback, and the first poll runs after 25 ms.
	 */
	public void onPlay( ) {
		log("onPlay");
		mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
		mPlayerUnit.play();
		mState = VRConst.PLAYSTATE;
		HandlerPlay.postDelayed(PlayerTimeTask, 25);
		changeButtonState ();
		VRUtil.screenOn(mWakeLock);
	}	


	/**
	 * Gives up focus, cancels polling and releases the screen through VRUtil.screenOff, but keeps
	 * the position so play continues from it.
	 */
	public void pausePlay( ) {
		mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
		HandlerPlay.removeCallbacks(PlayerTimeTask);
		mPlayerUnit.pause();
		mState = VRConst.PAUSESTATE;
		if (mTempStateForSeek != VRConst.PLAYSTATE) {
			changeButtonState ();
		}
		VRUtil.screenOff(mWakeLock);
	}


	/**
	 * Besides stopping, it resets the timer text, the seek bar and mTimer to the start.
	 */
	public void stopPlay( ) {
		log("stopPlay");
		mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
		HandlerPlay.removeCallbacks(PlayerTimeTask);
		mPlayerUnit.stop();
		mState = VRConst.NONESTATE;
		mPlayTimer.setText(R.string.initTime);
		mSeekBar.setProgress(0);
		changeButtonState ();
		VRUtil.screenOff(mWakeLock);
		mTimer = 0;
	}

	/**
	 * PLAYSTATE shows the pause/stop layout. PAUSESTATE and NONESTATE both show the play button
	 * and differ only in timer colour. Other values change nothing.
	 */
	public void changeButtonState () {

		switch (mState) {

		case VRConst.PLAYSTATE: // play
			mPlayTimer.setTextColor(getResources().getColor(R.color.playtime_playpausestate));
			mPauseStopLayout.setVisibility(View.VISIBLE);
			mPlayLayout.setVisibility(View.GONE);
			onChangeOptionAttachBtnState(false);
			break;

		case VRConst.PAUSESTATE: // pause
			mPlayTimer.setTextColor(getResources().getColor(R.color.playtime_playpausestate));
			mPauseStopLayout.setVisibility(View.GONE);
			mPlayLayout.setVisibility(View.VISIBLE);
			onChangeOptionAttachBtnState(true);
			break;

		case VRConst.NONESTATE: // stop
			mPlayTimer.setTextColor(getResources().getColor(R.color.playtime_nonestate));
			mPauseStopLayout.setVisibility(View.GONE);
			mPlayLayout.setVisibility(View.VISIBLE);
			onChangeOptionAttachBtnState(true);
			break;
		default:
			break;
		}

	}

	public void setEnableButtons(boolean enabled) {

		if( mPlayButton != null ) {
			mPlayButton.setEnabled(enabled);
		}
	}

	@Override
	protected void onPause() {

		super.onPause();

		log ( "onPause : mPressBackFlag="+mPressBackFlag);
		// Leaving the screen stops playback rather than pausing it, so the position returns to 0.
		if( mState != VRConst.NONESTATE) {
			stopPlay();
		}

		// Unless onBackPressed set the flag, leaving the screen returns the current item through
		// attachFile.
		if (!mPressBackFlag) {
			attachFile();    
			mPressBackFlag = false;
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		log ( "onResume");

	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	/**
	 * After rebuilding the views, it restores the button layout, seek bar and timer from mState
	 * and mTimer.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		log ("onConfigurationChanged: mTimer = " + mTimer + ", mState = " + mState);

		setResources();
		changeButtonState();
		mSeekBar.setProgress((int)mTimer);
		mPlayTimer.setText(VRUtil.durationToString((int)mTimer));
	}

	private OnAudioFocusChangeListener mAudioFocusChangeListener =
			new OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
			log("onAudioFocusChange : focusChange = "+focusChange);

			switch (focusChange) {

			case AudioManager.AUDIOFOCUS_GAIN:
				break;

			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				if( mState == VRConst.PLAYSTATE) {
					pausePlay();
				}
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: 
				break;

			}
		}
	};

	private void registerTelephonyListener() {
		mTelephonyManager =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}// end registerTelephonyListener

	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String number) {
			// Only an incoming ring pauses playback. Other call states are ignored.
			if ( state == TelephonyManager.CALL_STATE_RINGING ) {
				if ( mState == VRConst.PLAYSTATE ) {
					pausePlay ();
				}
			}
		}
	};

	private void log(String msg) {
		String TAG = "VoiceRecorder : PlayerForMMSAttach";
		Log.i(TAG, msg);
	}

}
