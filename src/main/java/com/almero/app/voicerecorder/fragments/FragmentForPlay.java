/*
 * Runs the playback panel of a voice recorder screen: play, pause and stop buttons, an
 * elapsed-time label, a seek bar with a floating bubble, and an edit button. Actions go to a
 * playback service reached through VRUtil.getVRServiceBinder(). The host activity must implement
 * CallBack; the fragment asks it for the current item index, pick mode and a key lock, and hands
 * it play and edit start-up through its loading threads. While playing, PlayerTimeTask on
 * HandlerPlay polls the service every 30 ms to move the bar and timer. changeButtonState sets the
 * button layout from the service's player state after each play, pause and stop.
 */
package com.almero.app.voicerecorder.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore.Audio.Media;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.almero.app.voicerecorder.R;
import com.almero.app.voicerecorder.activity.EditVoiceDataActivity;
import com.almero.app.voicerecorder.adapter.LoadingProgressDialogAdapter;
import com.almero.app.voicerecorder.util.VRConst;
import com.almero.app.voicerecorder.util.VRUtil;
import com.almero.app.voicerecorder.util.VoiceDataCollector;

public class FragmentForPlay extends Fragment implements OnClickListener {
	private ImageView mStopButton;
	private ImageView mPlayButton;
	private ImageView mPauseButton;
	private LinearLayout mPauseStopLayout;
	private LinearLayout mPlayLayout;
	private ImageView mEditButton;
	private TextView mFileTime;
	private TextView mPlayTimer;
	private SeekBar mSeekBar;
	private TextView mBubbleTextView;
	
	/**
	 * Length of the current item, read from VRUtil.mVoiceItemDuration; it is the seek bar maximum,
	 * the cut-off for the progress update in PlayerTimeTask, and the input to the minimum-length
	 * edit check.
	 */
	private int  mDuration = 0;
	/**
	 * Last position read from the service timer; onResume and PlayerTimeTask refresh it.
	 */
	private long mTimer = 0;
	// player states: 1 = playing, 2 = paused, 3 = stopped
	private int mTempStateForSeek = VRConst.NONESTATE;
	/**
	 * True only while a finger is on the seek bar; it drives the bubble, and pausePlay checks it
	 * so the layout does not switch to the play button in the middle of a drag.
	 */
	private boolean mTouchSeekBar = false;
	private CallBack mCallBack = null;
	/**
	 * Set by onConfigurationChanged so that the next onPause skips the pick-mode pause and the
	 * call-state check once, then clears itself.
	 */
	private boolean mConfigurationChanged = false;
	/**
	 * Set from outside through setAutoAnswerFlag; while true, every path that re-enables the edit
	 * button keeps it disabled.
	 */
	private boolean AutoAnswerPlay = false;
	
	private LoadingProgressDialogAdapter mLoadingProgressDialogAdapter;
	
	/**
	 * A drag runs start, then progress, then stop. Start loads the selected file if the service is
	 * idle, saves the player state and pauses if it was playing. Each user move seeks the service
	 * at once. Stop restores the menu and edit button, and resumes through onPlay only when the
	 * saved state was PLAYSTATE.
	 */
	private final OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {
        public void onStopTrackingTouch(SeekBar seekBar) {
        	log("onStopTrackingTouch");
        	
        	// This matches what changeButtonState does: the option menu is disabled only when
        	// playback is about to resume.
        	if(mTempStateForSeek == VRConst.PLAYSTATE) {
        		mCallBack.onChangeOptionMenuState(false);
        	}else {
        		mCallBack.onChangeOptionMenuState(true);
        	}
        	mEditButton.setEnabled(!mCallBack.onGetPickMode() && !AutoAnswerPlay);
        	mTouchSeekBar = false;
        	showBubbleText();
        	// The state is reset after resuming so that a later drag begins from NONESTATE and not
        	// from a stale value.
        	if( mTempStateForSeek == VRConst.PLAYSTATE) {
        		onPlay();
        		mTempStateForSeek = VRConst.NONESTATE;
        	}
        	// Wrapped because getActivity() or the bubble view may be null here, and a failure
        	// must not escape the touch callback.
        	try{
        		getActivity().findViewById(R.id.bubble_layout).setVisibility(View.INVISIBLE);
        	}catch(Exception e){e.printStackTrace();}
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        	log("onStartTrackingTouch");
        	
        	// The host's current item indexes the shared path array, so it must be in range of
        	// VRUtil.mVoiceItemPath.
        	String mSelectedItemPath = VRUtil.mVoiceItemPath[mCallBack.onGetCurrentItem()];
        	log("onStartTrackingTouch : mSelectedItemPath = " + mSelectedItemPath + "getCurrentPlayfilePath = " + VRUtil.getVRServiceBinder().getCurrentPlayfilePath());
    		// When nothing is loaded and the service holds another file, the selected file is
    		// loaded first so that the coming seeks apply to it.
    		if(VRUtil.getVRServiceBinder().getPlayerState() == VRConst.NONESTATE) {
    			if(!mSelectedItemPath.equals(VRUtil.getVRServiceBinder().getCurrentPlayfilePath())) {
    				VRUtil.getVRServiceBinder().setPlayerUnit(mSelectedItemPath);
    			}
    		}
    		mTouchSeekBar = true;
        	showBubbleText();
        	// Read after the possible setPlayerUnit, so the saved state reflects the file being
        	// dragged.
        	mTempStateForSeek = VRUtil.getVRServiceBinder().getPlayerState();
        	if( mTempStateForSeek== VRConst.PLAYSTATE) {
        		// With mTouchSeekBar already true and the saved state PLAYSTATE, pausePlay leaves
        		// the pause/stop layout showing during the drag.
        		pausePlay(false);
        	}
        	mEditButton.setEnabled(false);
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        	// setProgress calls from PlayerTimeTask also reach this method, with fromUser false;
        	// filtering on fromUser keeps the poll from seeking the service back to the same
        	// position.
        	if(fromUser) {
        		log("onProgressChanged :fromUser = " + fromUser);
        		mPlayTimer.setText(VRUtil.durationToString(mSeekBar.getProgress()));
        		showBubbleText();
        		if(VRUtil.getVRServiceBinder() != null) {
        			// The timer and the playback position are both set, so the next poll and the
        			// label agree with the dragged position.
        			VRUtil.getVRServiceBinder().setTimerValue(mSeekBar.getProgress());
        			VRUtil.getVRServiceBinder().voiceSeekTo(mSeekBar.getProgress());
        		}
        	}
        }
    };
    
    public Handler HandlerPlay = new Handler();
    /**
     * The task reschedules itself only while the state is PLAYSTATE and the stop flag is clear.
     * Any other state ends the loop without further action, and onResume or voicePlayStart must
     * post it again.
     */
    public Runnable PlayerTimeTask = new Runnable() { 
        public void run(){
        	if(VRUtil.getVRServiceBinder().getPlayerState() == VRConst.PLAYSTATE) {
        		mTimer = VRUtil.getVRServiceBinder().getTimerValue();
        		// The bar moves only for positions in (0, mDuration - MEDIA_PLAY_DURATION_GAP]. At
        		// position 0, or near the end, the bar keeps its last value while the label below
        		// still updates.
        		if( 0 < mTimer && mTimer <= (mDuration - VRConst.MEDIA_PLAY_DURATION_GAP)) 
                	mSeekBar.setProgress((int)mTimer);
            	mPlayTimer.setText(VRUtil.durationToString((int)mTimer));
            	// When the service reports its stop flag, stopPlay(false) resets the UI to
            	// position 0 and tells the service to stop.
            	if(VRUtil.getVRServiceBinder().getStopFlag()) {
            		stopPlay(false);
            	}
            	else {
            		HandlerPlay.postAtTime(PlayerTimeTask, SystemClock.uptimeMillis() + 30L);
            	}
            }
        }
    };
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement CallBack; every later
		// method relies on mCallBack.
		mCallBack = (CallBack) activity;
		log("onAttach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container no view is inflated, and setResources never runs, so the view fields
		// stay null.
		if( container == null )
			return null;
		log("onCreateView");
		
		View v = inflater.inflate(R.layout.player, container, false);
		setResources(v);
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		log("onResume");
		// Counts the recordings and closes the cursor at once; only the count is needed.
		VoiceDataCollector vdc = new VoiceDataCollector(getActivity());
		int lc = vdc.getCount();
		vdc.closeCursor();

		if(VRUtil.getVRServiceBinder() != null){
			if(lc != 0){
				// When recordings were removed and the current index is past the end, it is
				// clamped to the last item and any loaded playback is stopped. For example, with 5
				// items and current item 5, the index becomes 4.
				if(mCallBack.onGetCurrentItem() >= lc){
					mCallBack.onSetCurrentItem(lc - 1);
        			if(VRUtil.getVRServiceBinder().getPlayerState() != VRConst.NONESTATE){
        				VRUtil.getVRServiceBinder().voiceStop();
        			}
				}
				
				// The UI is rebuilt from the service's state. When it is playing, polling restarts
				// immediately and the screen is kept on, undoing what onPause did.
				mTimer = VRUtil.getVRServiceBinder().getTimerValue();
        		if(VRUtil.getVRServiceBinder().getPlayerState() == VRConst.PLAYSTATE) {
        			HandlerPlay.postDelayed(PlayerTimeTask, 0);
        			mCallBack.screenOn();
        			mEditButton.setEnabled(false);
        		} else if(VRUtil.getVRServiceBinder().getPlayerState() == VRConst.PAUSESTATE) {
        			mPlayTimer.setText(VRUtil.durationToString((int)mTimer));
        			mEditButton.setEnabled(!mCallBack.onGetPickMode() && !AutoAnswerPlay);
        		} else {
        			mPlayTimer.setText(VRUtil.durationToString((int)mTimer));
        			mEditButton.setEnabled(!mCallBack.onGetPickMode() && !AutoAnswerPlay);
        		}
        		mSeekBar.setProgress((int)mTimer);
			}
			// Runs whenever the binder exists, even when there are no recordings.
			changeButtonState();
		}
	}
	
	/**
	 * Refreshes the duration, label and bar for the current item only when the player is idle;
	 * while playing or paused, the display keeps tracking the loaded file. The mSeekBar null check
	 * covers calls made after setSeekBarChangeListenerRelease or onDestroy.
	 */
	public void setCurrentPlayItemInfo() {
		if(getActivity() == null || mSeekBar == null) {
			log("setCurrentPlayItemInfo :: null");
			return;
		}
		View view = getActivity().findViewById(R.id.record_player);
		
		// Returns early when the player layout is not part of the activity's current view.
		if(view == null) {
			return;
		}
		log("setCurrentPlayItemInfo : getPlayerState()=" + VRUtil.getVRServiceBinder().getPlayerState());
		if(VRUtil.getVRServiceBinder().getPlayerState() == VRConst.NONESTATE) {
			mDuration = VRUtil.mVoiceItemDuration[mCallBack.onGetCurrentItem()];
        	mFileTime.setText(VRUtil.durationToString(mDuration));
			mPlayTimer.setText(R.string.initTime);
			mSeekBar.setMax(mDuration);
        	mSeekBar.setProgress(0);
		}
	}
	public void setAutoAnswerFlag(boolean flag){
		AutoAnswerPlay = flag;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		log("onPause");
		
		if(VRUtil.getVRServiceBinder() == null) {
			return;
		}
		
		if(mConfigurationChanged){
			log("onPause : mConfigurationChanged");
        	mConfigurationChanged = false;
        }else{
			log("onPause : state = " + VRUtil.getVRServiceBinder().getPlayerState() + ", PickMode = " + mCallBack.onGetPickMode());
        	// In pick mode, leaving the screen pauses playback. During a call, the state is saved
        	// in mTempStateForSeek instead.
        	if((VRUtil.getVRServiceBinder().getPlayerState() == VRConst.PLAYSTATE) && mCallBack.onGetPickMode()){
        		pausePlay(false);
        	} else if(VRUtil.isCallState(getActivity()) && (VRUtil.getVRServiceBinder().getPlayerState() != VRConst.NONESTATE)) {
        		mTempStateForSeek = VRUtil.getVRServiceBinder().getPlayerState();
        	}
        }
        // If the branch above paused playback, the state is no longer PLAYSTATE and this is
        // skipped, because pausePlay has already removed the poll and turned the screen off.
        if(VRUtil.getVRServiceBinder().getPlayerState() == VRConst.PLAYSTATE){
    		HandlerPlay.removeCallbacks(PlayerTimeTask);
    		mCallBack.screenOff();
    	}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		log("onDestroy");
                  
		// View and callback references are dropped so the destroyed fragment no longer holds them.
		if (mStopButton != null) {
            mStopButton = null;
        }
        if (mPlayButton != null) {
        	mPlayButton = null;
        }
        if (mPauseButton != null) {
        	mPauseButton = null;
        }        
		
		mEditButton = null;
		
		mPauseStopLayout = null;
		
		mPlayLayout = null;
		
		if (mPlayTimer != null) {
			mPlayTimer = null;
		}
		if (mFileTime != null) {
			mFileTime = null;
		}
		
		mCallBack = null;
		
		if (mSeekBar != null) {
			mSeekBar.setOnSeekBarChangeListener(null);
			mSeekBar = null;
		}
		
        // The pending poll is removed before the handler is dropped; stopPlay checks HandlerPlay
        // for null because of this.
        if (HandlerPlay != null) {
        	HandlerPlay.removeCallbacks(PlayerTimeTask);
        	HandlerPlay = null;
        }
        if (mLoadingProgressDialogAdapter != null) {
        	mLoadingProgressDialogAdapter.dismissDialog();
        	mLoadingProgressDialogAdapter = null;
        }
        
        // Clears any pending unlock message so it cannot reach the nulled mCallBack.
        if(keyUnlockHandler != null ) {
        	keyUnlockHandler.removeCallbacksAndMessages(null);
            keyUnlockHandler = null;
        }        
	}
	
	/**
	 * Requires that setResources has already run.
	 */
	public void setFileTime(String fileTime) {
		mFileTime.setText(fileTime);
	}
	
	public void setDuration(int duration){
		mDuration = duration;
	}
	
	public void setClickable(boolean enable){
		if (mStopButton != null) {
			mStopButton.setClickable(enable);
		}
	}
	
	public void setCallBack(CallBack callback) {
		mCallBack = callback;
	}
	/**
	 * Requires mCallBack to be set (done in onAttach), because it reads pick mode, the current
	 * item and the key lock.
	 */
	public void setResources(View view) {
		mStopButton = (ImageView) view.findViewById(R.id.button_stop);
        mStopButton.setOnClickListener(this);
        mPauseButton = (ImageView) view.findViewById(R.id.button_pause);
        mPauseButton.setOnClickListener(this);        
        mPlayButton = (ImageView) view.findViewById(R.id.button_play);
        mPlayButton.setOnClickListener(this);

        mPauseStopLayout = (LinearLayout) view.findViewById(R.id.play_pause_stop_layout);
        mPlayLayout = (LinearLayout) view.findViewById(R.id.play_button_layout);
        
        mEditButton = (ImageView) view.findViewById(R.id.edit_button);
        mEditButton.setOnClickListener(this);
        // The edit button starts disabled in pick mode, during auto-answer play, or when the
        // service is already playing.
        if(mCallBack.onGetPickMode() || AutoAnswerPlay || (VRUtil.getVRServiceBinder() != null && VRUtil.getVRServiceBinder().getPlayerState() == VRConst.PLAYSTATE)) {
        	mEditButton.setEnabled(false);
        }
        
        mFileTime = (TextView) view.findViewById(R.id.file_time);
        mPlayTimer = (TextView) view.findViewById(R.id.playing_time);
        mBubbleTextView = (TextView) view.findViewById(R.id.bubble_text);
        
        mSeekBar = (SeekBar) view.findViewById(R.id.progressSeekBar);
        mSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // The bar starts at 0 whatever the service position is; onResume later restores the real
        // position.
        mDuration = VRUtil.mVoiceItemDuration[mCallBack.onGetCurrentItem()];
        mFileTime.setText(VRUtil.durationToString(mDuration));
        mSeekBar.setMax(mDuration);
        mSeekBar.setProgress(0);
        
        // Clears a key lock that may have been left set, so the new view accepts clicks.
        if(mCallBack.getKeyLock()) {
    		mCallBack.setKeyLock(false);
        }
	}
	
	public void showBubbleText(){
		log("showBubbleText : mTouchSeekBar = " + mTouchSeekBar);
		if(mTouchSeekBar) {
			
			int seekBarThembWidth = VRUtil.getPxFromDip(getActivity(), 30);
			// The knob offset is the progress fraction times the usable track width, the measured
			// width minus a 30dp thumb. For example, 2500/10000 on a 630px bar with a 90px thumb
			// gives 0.25 × 540 = 135. With max and progress both 0, the float division gives NaN,
			// which the int cast turns into 0.
			float knobPoint = ((float)mSeekBar.getProgress() / mSeekBar.getMax()) * (mSeekBar.getMeasuredWidth() - seekBarThembWidth);
			log("showBubbleText : getProgress = " + mSeekBar.getProgress() + ", knobPoint = " + knobPoint);
			mBubbleTextView.setText(VRUtil.durationToString(mSeekBar.getProgress()));
			moveBubbleText((int)knobPoint);
			getActivity().findViewById(R.id.bubble_layout).setVisibility(View.VISIBLE);
		}else {
			try{
				getActivity().findViewById(R.id.bubble_layout).setVisibility(View.INVISIBLE);
        	}catch(Exception e){e.printStackTrace();}
		}
	}
	
	public void moveBubbleText(int knobPoint) {
		int seekBarLeftMarginValue = (int)getResources().getDimension(R.dimen.player_seekBar_leftmargin);
		int seekBarThembWidthHalf = VRUtil.getPxFromDip(getActivity(), 15);
		RelativeLayout bubbleLayout = (RelativeLayout)getActivity().findViewById(R.id.bubble_layout);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)bubbleLayout.getLayoutParams();
		// Adds the timer label width, the seek bar left margin and half the thumb (15dp) to the
		// knob offset, then subtracts half the bubble width, so the bubble is centred over the
		// knob.
		lp.leftMargin = knobPoint + mPlayTimer.getWidth() + seekBarLeftMarginValue + seekBarThembWidthHalf - (mBubbleTextView.getWidth() / 2);
		log("moveBubbleText : mBubbleTextView = " + mBubbleTextView.getWidth() + ", lp.leftMargin = " + lp.leftMargin);
		bubbleLayout.setLayoutParams(lp);
	}
	
	/**
	 * Clears the key lock that onClick sets; it fires about 200 ms after each handled click.
	 */
	public Handler keyUnlockHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			log("keyUnlockHandler: handleMessage ");
			mCallBack.setKeyLock(false);
		}
	};
	
	/**
	 * The key lock debounces clicks: the first click sets it, and further clicks are ignored until
	 * keyUnlockHandler clears it. Early returns in the edit case clear it themselves because they
	 * skip the delayed unlock. The refused-during-call path breaks instead, so it still gets the
	 * delayed unlock.
	 */
	public void onClick(View v) {	
		log("onClick : mKeyLock=" + mCallBack.getKeyLock() + ", getId = " + v.getId());
		if (VRUtil.getVRServiceBinder() == null) {
			return;
		}
		if(mCallBack.getKeyLock()) {
			return;
		}
		mCallBack.setKeyLock(true);
	
		switch(v.getId()){
		case R.id.button_play:
			if( VRUtil.isCallState(getActivity()) ) {  
				VRUtil.showToast(getActivity(),getString(R.string.unable_to_play_during_call));
				break;
			}
			onPlay();
			break;
		case R.id.button_stop:
			stopPlay(false);
			break;
		case R.id.button_pause:
			pausePlay(false);
			break;
		case R.id.edit_button:
			if(mCallBack.onGetPickMode() || AutoAnswerPlay || VRUtil.getVRServiceBinder().getPlayerState() == VRConst.PLAYSTATE) {
				mCallBack.setKeyLock(false);
				return;
			}
			// Recordings with a duration of 1099 or less are refused; 1099 is rejected and 1100
			// passes on to the format check.
			if (mDuration <= 1099) {
				VRUtil.showToast(getActivity(),getString(R.string.unable_edit));
				mCallBack.setKeyLock(false);
				return;
			}
			if (!isEditableFile()){
            	VRUtil.showToast(getActivity(),getString(R.string.unable_edit_format));
            	mCallBack.setKeyLock(false);
                return;
            }
			
			// Any loaded playback is stopped before the host starts the edit loading thread.
			if(VRUtil.getVRServiceBinder().getPlayerState() != VRConst.NONESTATE) {
				stopPlay(false);
			}
			mCallBack.startEditLoadingThread();
			break;
		}
		keyUnlockHandler.sendEmptyMessageDelayed(0, 200L);
	}

	/**
	 * Looks up the current path in MediaStore external audio with an exact, escaped _data match.
	 * It returns true only when the first row's MIME type equals one of the five listed content
	 * types. When no row matches, it returns false. The cursor is closed on both paths.
	 */
	public boolean isEditableFile(){
		int index = mCallBack.onGetCurrentItem();
		StringBuilder where = new StringBuilder();
		where.append("_data = ");
		// The path is quoted and escaped, so quotes in file names cannot break the WHERE clause.
		DatabaseUtils.appendEscapedSQLString(where, VRUtil.mVoiceItemPath[index]);
        ContentResolver cr = getActivity().getContentResolver();
        Cursor c = cr.query(Media.EXTERNAL_CONTENT_URI, VRUtil.stringDB , where.toString(), null, "_id");
        c.moveToFirst();
        int dbcount = c.getCount();
        if (dbcount != 0){
            // Only the first row, in _id order, decides the result if several rows share the path.
            c.moveToPosition(0);
            String mime = c.getString(c.getColumnIndexOrThrow(Media.MIME_TYPE));
            if (mime.equals(VRUtil.getContentTypeValue(VRConst.TYPE_AMR)) ||
                    mime.equals(VRUtil.getContentTypeValue(VRConst.TYPE_AAC)) || 
                    mime.equals(VRUtil.getContentTypeValue(VRConst.TYPE_MP4)) || 
                    mime.equals(VRUtil.getContentTypeValue(VRConst.TYPE_QCP)) ||
                    mime.equals(VRUtil.getContentTypeValue(VRConst.TYPE_X_QCELP)) ){
                c.close();
                return true;
            }
        }
        c.close();
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		log("onActivityCreated");
		// Sets the initial button layout once the activity exists, using the service state.
		changeButtonState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		log("onConfigurationChanged");
		mConfigurationChanged = true;
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Does not start playback itself; it hands start-up to the host's loading thread, while
	 * voicePlayStart performs the seek, the play and the start of polling.
	 */
	public void onPlay(){
		log("onPlay_start");
		mCallBack.startLoadingThread();
	}
	
	public void voicePlayStart() {
		log("voicePlayStart");
		if( VRUtil.getVRServiceBinder() == null)
			return;			
		// Seeks to the bar position first, so playback continues from where the bar was left after
		// a drag or a pause.
		VRUtil.getVRServiceBinder().voiceSeekTo(mSeekBar.getProgress());
		VRUtil.getVRServiceBinder().voicePlay();	
		HandlerPlay.postDelayed(PlayerTimeTask, 5);
		changeButtonState();
		
		mEditButton.setEnabled(false);
        	
		mCallBack.screenOn();
		mCallBack.refreshCurrentItemView();
	}
	
	public void startEditVoiceDataActivity(){
		
		Intent intent = new Intent(getActivity(), EditVoiceDataActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);      
		// The edit activity receives the current item index under the FILEINDEX extra.
		intent.putExtra("FILEINDEX", mCallBack.onGetCurrentItem());
        getActivity().startActivity(intent);
	}
	
	/**
	 * When bFromRemoteControl is true, the service is not told to pause; only the polling and the
	 * UI follow.
	 */
	public void pausePlay(boolean bFromRemoteControl){
		log("pausePlay : mTimer = " +mTimer + ", getTimerValue = " + VRUtil.getVRServiceBinder().getTimerValue());
			
			HandlerPlay.removeCallbacks(PlayerTimeTask);	
			if(bFromRemoteControl != true) {
				VRUtil.getVRServiceBinder().voicePause();
			}
			mPlayTimer.setText(VRUtil.durationToString((int)VRUtil.getVRServiceBinder().getTimerValue()));
			// This is skipped during a drag that interrupted playback, so the layout stays as
			// playing; onStopTrackingTouch restores the edit button afterwards.
			if (!mTouchSeekBar || mTempStateForSeek != VRConst.PLAYSTATE){
				changeButtonState();
				mEditButton.setEnabled(!mCallBack.onGetPickMode() && !AutoAnswerPlay);
			}
			mCallBack.screenOff();
			mCallBack.refreshCurrentItemView();
	}
	
	public void stopPlay(boolean bFromRemoteControl) {
		log("stopPlay : bFromRemoteControl = " + bFromRemoteControl);
		if(HandlerPlay != null && PlayerTimeTask != null) {
			HandlerPlay.removeCallbacks(PlayerTimeTask);
		}
		// As in pausePlay, a remote-control stop leaves the service call out and only resets the
		// position and the UI.
		if(!bFromRemoteControl) {
			VRUtil.getVRServiceBinder().voiceStop();
		}
		mTempStateForSeek = VRConst.NONESTATE;
		mPlayTimer.setText(R.string.initTime);
		mSeekBar.setProgress(0);
		// The service timer and position are both set back to 0, so the next play and the next
		// poll start from the beginning.
		VRUtil.getVRServiceBinder().setTimerValue(mSeekBar.getProgress());
		VRUtil.getVRServiceBinder().voiceSeekTo(mSeekBar.getProgress());

		changeButtonState();
		mEditButton.setEnabled(!mCallBack.onGetPickMode() && !AutoAnswerPlay);

		mCallBack.screenOff();
		mCallBack.refreshCurrentItemView();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	public boolean isLandscape(){
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	public void changeButtonState() {
		// Returns early when there is no binder, no view or no resources; states other than the
		// three handled ones leave the layout unchanged.
		if(VRUtil.getVRServiceBinder() == null || mPlayTimer == null|| getResources() == null) {
			log("changeButtonState : getVRServiceBinder() = " + VRUtil.getVRServiceBinder());
			return;
		}
		
		int state = VRUtil.getVRServiceBinder().getPlayerState();
		log("changeButtonState : state = " + state);
		switch(state){
		
		// Playing shows the pause/stop pair and disables the option menu; paused and idle both
		// show the play button and enable it.
		case VRConst.PLAYSTATE:
			mPlayTimer.setTextColor(getResources().getColor(R.color.playtime_playpausestate));
			mPauseStopLayout.setVisibility(View.VISIBLE);
			mPlayLayout.setVisibility(View.GONE);
			mCallBack.onChangeOptionMenuState(false);
			break;
		case VRConst.PAUSESTATE:
			mPlayTimer.setTextColor(getResources().getColor(R.color.playtime_playpausestate));
			mPauseStopLayout.setVisibility(View.GONE);
			mPlayLayout.setVisibility(View.VISIBLE);
			mCallBack.onChangeOptionMenuState(true);
			break;
		case VRConst.NONESTATE:
			mPlayTimer.setTextColor(getResources().getColor(R.color.playtime_nonestate));
			mPauseStopLayout.setVisibility(View.GONE);
			mPlayLayout.setVisibility(View.VISIBLE);
			mCallBack.onChangeOptionMenuState(true);
			break;
		}
	}
	
	/**
	 * Changes only the play and edit buttons; stop and pause are left as they are.
	 */
	public void setEnableButtons(boolean enable) {
		log("setEnableButtons  : enabled = " + enable);
		if(mPlayButton != null) {
			mPlayButton.setEnabled(enable);
		}
		if(mEditButton != null) {
			mEditButton.setEnabled(enable);
		}
	}
	
	/**
	 * After this, any method that touches mSeekBar must not run; setCurrentPlayItemInfo checks for
	 * null for this reason.
	 */
	public void setSeekBarChangeListenerRelease() {
		mSeekBar.setOnSeekBarChangeListener(null);
		mSeekBar  = null;
	}
	
	// CallBack Method Interface
	public interface CallBack{
		Typeface getTypeface();
		void screenOn();
		void screenOff();
        void onChangeOptionMenuState(boolean state);
        String onGetTitle();
        int onGetCurrentItem();
        void onSetCurrentItem(int item);
        boolean onGetPickMode();
        
        /**
         * onPlay calls this in place of starting playback directly.
         */
        void startLoadingThread();
        void startEditLoadingThread();
        /**
         * Key lock read and set by onClick for debouncing and cleared by keyUnlockHandler and
         * setResources.
         */
        void setKeyLock(boolean flag);
        boolean getKeyLock();
        void refreshCurrentItemView() ;

	}
	
	/**
	 * Every message is written at info level under one fixed tag.
	 */
	private void log(String msg) {
		final String TAG = "VoiceRecorder : FragmentForPlay"; 
		Log.i(TAG, msg);
	}
}
