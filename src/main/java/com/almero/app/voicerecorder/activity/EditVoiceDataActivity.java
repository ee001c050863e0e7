/*
 * Trims one recorded voice file to a chosen time range and saves the result, either over the
 * original or as a new numbered file. The item is picked by the "FILEINDEX" intent extra, which
 * indexes VRUtil's shared arrays of paths, ids, names and durations. A PlayerUnit loads that file,
 * and a dual slider marks the start and end of the range. Play, pause and stop share one state
 * field, and a repeating timer task moves the slider's progress marker during playback. On Done, a
 * dialog picks overwrite or new file, a format-specific edit unit cuts the range, and saveResult
 * writes the file and inserts a MediaStore row. onCreate must load the player before onResume
 * builds the slider, because the slider's maximum comes from the loaded duration.
 */
package com.almero.app.voicerecorder.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.almero.app.voicerecorder.R;
import com.almero.app.voicerecorder.adapter.SingleChoiceAdapter;
import com.almero.app.voicerecorder.component.EditDualSliderComponent;
import com.almero.app.voicerecorder.coreunits.PlayerUnit;
import com.almero.app.voicerecorder.editUnits.EditAACUnit;
import com.almero.app.voicerecorder.editUnits.EditAMRUnit;
import com.almero.app.voicerecorder.editUnits.EditQCPUnit;
import com.almero.app.voicerecorder.util.VRConst;
import com.almero.app.voicerecorder.util.VRUtil;
import com.almero.app.voicerecorder.util.VoiceDataCollector;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Receives button clicks for playback and the action buttons, and receives slider changes when
 * either range indicator moves.
 */
public class EditVoiceDataActivity extends Activity implements View.OnClickListener,
EditDualSliderComponent.IndicatorValuesChangedListener{

    // For play time
    private long mTimer = 0;
    /**
     * Index into VRUtil's parallel item arrays (mVoiceItemPath, mVoiceItemDuration, mVoiceItemId,
     * mVoiceItemName). It comes from the "FILEINDEX" extra, or 0 if the extra is missing.
     */
    private int mItemIndex = 0;

    // Layout
    private Button mDone;
    private Button mCancel;
    private EditDualSliderComponent mSlider;
    private ImageView mStopButton;
    private ImageView mPlayButton;
    private ImageView mPauseButton;
    /**
     * mPlayLayout and mPauseStopLayout are shown one at a time: the play button while stopped or
     * paused, and pause/stop while playing.
     */
    private View mPlayLayout;
    private View mPauseStopLayout;

    /**
     * Range start and end in the same millisecond units as mDuration and mTimer. They are kept
     * here so onResume and configuration changes can rebuild the slider with the same range.
     */
    private int mLeftIndicatorPoint = 0;
    private int mRightIndicatorPoint = 0;

    // PlayerUnit
    private PlayerUnit mPlayerUnit;
    /**
     * Length used as the slider maximum; the stored item duration overrides what the player
     * reports.
     */
    private long mDuration;

    // status
    private final static int PLAY = 1;
    private final static int PAUSE = 2;
    private final static int STOP = 3;

    /**
     * Starts at STOP. PLAY, PAUSE and STOP are changed only by the click, pause, stop and
     * slider-change paths.
     */
    private int mState = STOP;

    /**
     * mSavedDataId, mSavedDataPath and mSavedCount hold a snapshot taken in onPause. onResume
     * compares it with the current list to see whether the item list changed while the screen was
     * away. An id of -1 means no snapshot exists yet, so the first onResume skips the check.
     */
    private int mSavedDataId = -1;
    private String mSavedDataPath = null;
    private int mSavedCount = -1;

    // for WakeLock
    private PowerManager.WakeLock mWakeLock;
    /**
     * Kept only to create mWakeLock; VRUtil.screenOn and screenOff acquire and release it around
     * playback.
     */
    private PowerManager mPm;

    // local database
    private ContentResolver mResolver;

    // Check select dialog value.
    private int mDialogSelected = VRConst.DIALOG_EDIT_OVERWRITE_SELECTED;

    // for calculate play time
    private long mStartTime;
    private long mPausedTime;

    // Handler for play time task.
    public Handler HandlerPlay = new Handler();

    // for File Edit
    private String mContentTypeValue = null;


    // Dialog
    private Dialog mSaveWayChoiceDialog = null;

    /**
     * Set on each accepted click and cleared 200 ms later, so repeated taps within that window are
     * ignored.
     */
    private boolean mKeyLock = false;

    /**
     * Kept as a field because saveResult writes AAC and MP4 output through this unit's saveEdit
     * instead of the byte array.
     */
    private EditAACUnit mEditAACUnit = null;

    private AudioManager mAudioManager = null;
    private TelephonyManager mTelephonyManager;

    /**
     * Delayed target of onClick; any message clears the key lock.
     */
    public Handler keyUnlockHandler = new Handler(){
        public void  handleMessage(Message msg){
            log("keyUnlockHandler: handleMessage ");
            mKeyLock = false;
        }
    };

    /**
     * Computes the playback position as the time since the last play, plus the time banked before
     * pauses, plus the range start. Example: start 2000, 500 banked, play pressed at uptime 10000,
     * tick at 11000 gives 1000+500+2000 = 3500. Once that reaches the slider end, playback stops
     * and resets; otherwise it reposts itself every 25 ms, and only while state is PLAY.
     */
    public Runnable PlayerTimeTask = new Runnable() {
        @Override
        public void run() {
            if(mState == PLAY){
                mTimer = SystemClock.uptimeMillis() - mStartTime + mPausedTime + mLeftIndicatorPoint;
                mSlider.movePlayProgress((int)mTimer);

                if(mSlider.getEndValue() <= mTimer){
                    stopHandlers();
                }else{
                    HandlerPlay.postDelayed(PlayerTimeTask,25);
                }
            }
        }
    };

    /**
     * Focus loss pauses playback; ducking and regained focus leave the state as it is.
     */
    private final AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener(){
        @Override
        public void onAudioFocusChange(int focusChange) {
            log("onAudioFocusChange : focusChange = "+ focusChange);

            switch(focusChange){
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                // Pauses only when VRUtil reports no call state.
                if(mState == PLAY && !VRUtil.isCallState(EditVoiceDataActivity.this)){
                    pausePlay();
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
            }
        }
    };

    /**
     * Watches MediaStore audio changes. Once media scanning has finished, a missing file at
     * mSavedDataPath means the item was removed, so the screen shows the failure toast and closes.
     */
    private ContentObserver mObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            log("onChange :: ScanningState = "+VRUtil.getMediaScanningState(EditVoiceDataActivity.this));

            if(VRUtil.getMediaScanningState(EditVoiceDataActivity.this) == false){
                // mSavedDataPath is set at the end of onCreate, before onResume registers this
                // observer.
                File file = new File(mSavedDataPath);
                if(!file.exists()){
                    VRUtil.showToast(getBaseContext(), getString(R.string.edit_failed));
                    finishThisActivity();
                }
            }
        }
    };

    /**
     * Binds the slider and sets its maximum. Passing -1 for start or end skips restoring the range
     * and the progress marker. onResume and configuration changes pass the saved indicators, which
     * keeps the range across those rebuilds.
     */
    private void setupSlider(int max, int start, int end) {
        mSlider = (EditDualSliderComponent) findViewById(R.id.slider);
        mSlider.setOnIndicatorValuesChangedListener(this);
        mSlider.setMaxValue(max);

        if(start != -1 && end != -1 ){
            mSlider.setValues(start, end);
            mSlider.setCurrentPlayPosition((int)mTimer);
        }

        // PAUSE also counts as playing for the slider, so the progress marker stays at its paused
        // spot.
        if(mState != STOP)
            mSlider.isPlaying(true);
    }

    /**
     * If loading fails, mDuration keeps its old value, which is 0 on first creation.
     */
    public void setPlayerUnit(String path){
        mPlayerUnit = new PlayerUnit(getApplicationContext());
        if(!mPlayerUnit.loadMedia(path)){
            log("setPlayerUnit : loadMedia return false");
        } else {
            mDuration = mPlayerUnit.getDuration();
            // The duration stored in VRUtil wins over the player's value, so slider bounds match
            // the list's duration.
            if(mDuration != VRUtil.mVoiceItemDuration[mItemIndex])
                mDuration = VRUtil.mVoiceItemDuration[mItemIndex];

            log("setPlayerUnit : mDuration = "+ mDuration);
        }
    }

    /**
     * Any move of either indicator drops playback back to STOP at the new range start. When
     * paused, it stops the player directly and resets timing and the slider. When playing, it goes
     * through stopHandlers.
     */
    @Override
    public void onValuesChanged(boolean indicatorStartChanged, boolean indicatorEndChanged, int indicatorStart, int indicatorEnd) {
        if (indicatorStartChanged || indicatorEndChanged) {
            mLeftIndicatorPoint = mSlider.getStartValue();
            mRightIndicatorPoint = mSlider.getEndValue();

            log("onValuesChanged : mLeftIndicatorPoint = "+ mLeftIndicatorPoint);
            if(mState == PAUSE){
                mPlayerUnit.stop();
                mState = STOP;

                mSlider.movePlayProgress(mSlider.getStartValue());
                mSlider.isPlaying(false);

                mPausedTime = 0;
                mStartTime = 0;
            } else if (mState == PLAY){
                stopHandlers();
            }
            mTimer =  mLeftIndicatorPoint;

            // Done is disabled when the range covers almost the whole file, within 10 on each
            // side, since there is nothing to cut. Example: duration 60000, start 5, end 59995
            // disables it, because 5 < 10 and 59995 > 59990. A start of 10 enables it.
            if(mLeftIndicatorPoint < 10 && mRightIndicatorPoint > (mDuration - 10)){
                mDone.setEnabled(false);
                // Grey while disabled and white while enabled.
                mDone.setTextColor(0xFF6B6B6B);
            }else{
                mDone.setEnabled(true);
                mDone.setTextColor(0xFFFFFFFF);
            }
        }
    }

    /**
     * Releases the player, closes a showing dialog, removes any pending timer tick and returns
     * audio focus; the view references are only dropped.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        log("onDestroy");

        if(mPlayerUnit != null){
            mPlayerUnit.release();
            mPlayerUnit = null;
        }

        // Activity
        mDone = null;
        mCancel = null;
        mSlider = null;
        mStopButton = null;
        mPlayButton = null;
        mPauseButton = null;
        mPauseStopLayout = null;
        mPlayLayout = null;
        mWakeLock = null;

        if(mSaveWayChoiceDialog != null)
            mSaveWayChoiceDialog.dismiss();

        if(HandlerPlay != null){
            HandlerPlay.removeCallbacks(PlayerTimeTask);
            HandlerPlay = null;
        }

        // for File Edit
        mContentTypeValue = null;

        mEditAACUnit = null;

        if(mAudioManager != null){
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
            mAudioManager = null;
        }
    }

    /**
     * Order matters here. The index must be read before the player loads its path. The duration
     * must be loaded before the right indicator is set to it, and both indicators must be set
     * before setResources decides Done's state. With 0 and the full duration, Done starts
     * disabled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntentConfig();
        setPlayerUnit(VRUtil.mVoiceItemPath[mItemIndex]);

        mLeftIndicatorPoint = 0;
        mRightIndicatorPoint = (int) mDuration;
        setResources();

        mPm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // A dim-screen wake lock that keeps the display on while the edit plays.
        mWakeLock = mPm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "VoiceRecorder");

        // From MediaStore
        mContentTypeValue = VRUtil.getFileContentType(getBaseContext(), VRUtil.mVoiceItemPath[mItemIndex]);

        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        // Without a MediaStore content type no edit unit applies, so the screen closes. finish()
        // does not end this method, so the lines below still run.
        if(mContentTypeValue == null){
            finishThisActivity();
        }

        mKeyLock = false;

        // Gives the content observer a path to check before any onPause snapshot exists.
        mSavedDataPath = VRUtil.mVoiceItemPath[mItemIndex];
    }

    public void getIntentConfig(){
        mItemIndex = getIntent().getIntExtra("FILEINDEX", 0);
    }

    /**
     * Inflates the layout and re-finds every view and listener. onConfigurationChanged calls it
     * again, so it must stay safe to run more than once.
     */
    public void setResources(){

        setContentView(R.layout.edit_voice_data);

        // make Action Bar
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME|ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE);
        getActionBar().setTitle(R.string.edit_title);

        mDone = (Button)findViewById(R.id.action_button_done);
        mCancel = (Button)findViewById(R.id.action_button_cancel);
        // Same nearly-full-range test as onValuesChanged, applied to the indicators held at the
        // time this runs.
        if(mLeftIndicatorPoint < 10 && mRightIndicatorPoint > (mDuration - 10))
        {
            mDone.setEnabled(false);
            mDone.setTextColor(0xFF6B6B6B);
        }else{
            mDone.setEnabled(true);
        }

        mStopButton = (ImageView) findViewById(R.id.button_stop);
        mStopButton.setOnClickListener(this);
        mPauseButton = (ImageView) findViewById(R.id.button_pause);
        mPauseButton.setOnClickListener(this);
        mPlayButton = (ImageView) findViewById(R.id.button_play);
        mPlayButton.setOnClickListener(this);

        mPauseStopLayout = findViewById(R.id.play_pause_stop_layout);
        mPlayLayout = findViewById(R.id.play_button_layout);

        mDone.setOnClickListener(this);
        // Both touch listeners return false, so the touch still reaches the normal click handling.
        mDone.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(view.isEnabled()){
                    Rect outRect = new Rect();
                    mDone.getDrawingRect(outRect);
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        if (!outRect.contains((int)event.getX(),(int)event.getY())) {
                        }
                        break;
                    }
                }
            return false;
            }
        });

        mCancel.setOnClickListener(this);
        mCancel.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Rect outRect = new Rect();
                mDone.getDrawingRect(outRect);
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    break;
                default:
                    if (!outRect.contains((int)event.getX(),(int)event.getY())) {
                    }
                    break;
                }
            return false;
            }
        });
    }

    /**
     * Every accepted click takes the key lock, and the lock is released 200 ms later through
     * keyUnlockHandler. Done instead returns early and leaves the unlock to showSaveQPopup.
     */
    @Override
    public void onClick(View v) {
        log("onClick : mKeyLock="+mKeyLock+", getId = "+ v.getId());
        if(!mKeyLock) {
            mKeyLock = true;
            switch (v.getId()) {
            case R.id.action_button_done:
                if(mState != STOP )
                    stopHandlers();

                // the save dialog releases the key lock itself
                showSaveQPopup();
                return;
            case R.id.action_button_cancel:
                if(mState != STOP )
                    stopHandlers();

                finishThisActivity();
                break;
            case R.id.button_stop:
                stopHandlers();
                break;
            case R.id.button_pause:
                pausePlay();
                break;
            case R.id.button_play:
                // Refusing play during a call still reaches the delayed unlock below.
                if(VRUtil.isCallState(this)){
                    VRUtil.showToast(this, this.getString(R.string.unable_to_play_during_call));
                    break;
                }

                // Only a fresh start seeks to the range start. Resuming from PAUSE continues where
                // the player stopped, and mPausedTime already holds the earlier part.
                if (mState == STOP) {
                    mPlayerUnit.setStartTime(mLeftIndicatorPoint);
                }

                // Reset on every play, because the timer task adds only the time since this press
                // to the banked mPausedTime.
                mStartTime = SystemClock.uptimeMillis();
                mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                mPlayerUnit.play();

                mState = PLAY;
                // The first tick comes after 5 ms; later ticks come every 25 ms.
                HandlerPlay.postDelayed(PlayerTimeTask,5);

                mSlider.isPlaying(true);
                changeButtonState();
                VRUtil.screenOn(mWakeLock);
                break;
            }
            // Reached by every branch except Done, including the refused play during a call.
            keyUnlockHandler.sendEmptyMessageDelayed(0, 200);
        }
    }

    public void showSaveQPopup() {
        // The dialog opens with overwrite checked, so the choice starts there on every opening.
        mDialogSelected = VRConst.DIALOG_EDIT_OVERWRITE_SELECTED;
        SingleChoiceAdapter adapter = new SingleChoiceAdapter(this, false, VRConst.DIALOG_EDIT_SAVE_WAY);
        // Row 0 is checked at the start. which is the tapped row's position, matched directly
        // against the VRConst choice values.
        mSaveWayChoiceDialog = new AlertDialog.Builder(this)
        .setTitle(R.string.title_save_way)
        .setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case VRConst.DIALOG_EDIT_OVERWRITE_SELECTED: /* overWrite */
                    mDialogSelected = VRConst.DIALOG_EDIT_OVERWRITE_SELECTED;
                    break;
                case VRConst.DIALOG_EDIT_NEWFILE_SELECTED: /* saveAs */
                    mDialogSelected = VRConst.DIALOG_EDIT_NEWFILE_SELECTED;
                    break;
                }
            }
        })
        .setPositiveButton(R.string.Apply, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs the whole cut and save on the main thread when Apply is pressed; Cancel
                // only closes the dialog.
                saveEditedFile();
            }
        })
        .setNegativeButton(R.string.Cancel, null).create();
        mSaveWayChoiceDialog.show();

        // The lock is released as soon as the dialog shows, instead of after the usual 200 ms
        // delay.
        mKeyLock = false;

        mSaveWayChoiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mSaveWayChoiceDialog = null;
            }
        });
    }

    // change state
    public void changeButtonState() {
        switch (mState) {
        case PLAY:
            mPauseStopLayout.setVisibility(View.VISIBLE);
            mPlayLayout.setVisibility(View.GONE);
            break;

        case PAUSE:
            mPauseStopLayout.setVisibility(View.GONE);
            mPlayLayout.setVisibility(View.VISIBLE);
            break;

        case STOP:
            mPauseStopLayout.setVisibility(View.GONE);
            mPlayLayout.setVisibility(View.VISIBLE);
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        log("onPause");

        // Leaving while playing pauses directly, since the click path ignores clicks while the
        // key lock is set.
        if(mState == PLAY)
            pausePlay();

        // Snapshot of the current item id and path and the total item count, for onResume to
        // compare.
        mSavedDataId = VRUtil.mVoiceItemId[mItemIndex];
        mSavedDataPath = (VRUtil.mVoiceItemPath[mItemIndex]);
        VoiceDataCollector dataCollector = new VoiceDataCollector(this);
        mSavedCount = dataCollector.getCount();
        dataCollector.closeCursor();

        // mResolver is set in onResume, which always runs before onPause.
        mResolver.unregisterContentObserver(mObserver);
    }

    /**
     * Only the play button is affected; the other buttons keep their state.
     */
    public void setEnableButtons(boolean on){
        if(mPlayButton != null)
            mPlayButton.setEnabled(on);
    }

    @Override
    protected void onResume() {
        super.onResume();

        log("onResume");

        // Rebuilds the slider from the saved range on every resume, including the first.
        setupSlider((int)mDuration, mLeftIndicatorPoint, mRightIndicatorPoint);

        if(mSavedDataId != -1){
            VoiceDataCollector dataCollector = new VoiceDataCollector(this);
            int count = dataCollector.getCount();
            dataCollector.closeCursor();

            // Closes the screen if the number of items changed or the item at this index now has
            // another id. Example: a recording deleted while away changes the count.
            if(mSavedCount != count || mSavedDataId != VRUtil.mVoiceItemId[mItemIndex]){
                finishThisActivity();
            }
        }

        mResolver = getContentResolver();
        // true also reports changes to rows under the audio URI, not just the collection itself.
        mResolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Single exit point used by cancel, errors, back, home and the end of saving.
     */
    public void finishThisActivity(){
        finish();
    }

    // for action bar.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        // The action bar's up arrow closes the editor without saving.
        case android.R.id.home:
            finishThisActivity();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishThisActivity();
    }

    /**
     * Relayout is posted 200 ms later through a one-off Handler. It rebinds views, shows the
     * layout for the current state the same way changeButtonState does, and restores the slider
     * range and marker.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        new Handler(){
            public void handleMessage(Message msg){
                setResources();
                if(mState == PLAY){
                    mPauseStopLayout.setVisibility(View.VISIBLE);
                    mPlayLayout.setVisibility(View.GONE);
                } else{
                    mPauseStopLayout.setVisibility(View.GONE);
                    mPlayLayout.setVisibility(View.VISIBLE);
                }
                setupSlider((int)mDuration, mLeftIndicatorPoint, mRightIndicatorPoint);
            }
        }.sendEmptyMessageDelayed(0, 200);
    }

    @Override
    protected void onSaveInstanceState(Bundle outstate){
        super.onSaveInstanceState(outstate);
    }

    /**
     * Returns focus, stops ticks and pauses the player, then banks the time just played. Example:
     * 500 banked, play at 10000, pause at 12000 gives 2500. The slider stays in playing mode so
     * the marker holds its place.
     */
    public void pausePlay(){
        mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
        HandlerPlay.removeCallbacks(PlayerTimeTask);

        mPlayerUnit.pause();
        mState = PAUSE;

        mPausedTime = SystemClock.uptimeMillis() - mStartTime + mPausedTime;
        changeButtonState();
        mSlider.isPlaying(true);
        VRUtil.screenOff(mWakeLock);
    }

    /**
     * Full reset to the range start: focus released, ticks removed, player stopped, marker moved
     * to the start, wake lock released and timing cleared. Slider changes, the stop button and the
     * timer task reaching the end all use it.
     */
    public void stopHandlers(){
        mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
        HandlerPlay.removeCallbacks(PlayerTimeTask);

        mPlayerUnit.stop();
        mState = STOP;
        changeButtonState();
        mSlider.movePlayProgress(mSlider.getStartValue());
        mSlider.isPlaying(false);

        VRUtil.screenOff(mWakeLock);

        mTimer =  mLeftIndicatorPoint;

        mPausedTime = 0;
        mStartTime = 0;
    }


    /**
     * Thin wrapper that logs the name built by makeEditFileName.
     */
    public String getNewFileName(String FileName){
        String NewFileName = "";
        NewFileName = makeEditFileName(FileName);
        log("getNewFileName() newName = "+ NewFileName);
        return NewFileName;
    }

    // Builds "<Title>_NNN" with the next free three-digit suffix.
    private String makeEditFileName (String Title){

        // Under SQL LIKE, '_' matches any single character and '%' any run of them. The query can
        // therefore return titles that do not really use the underscore form, and
        // CheckValidStringFormat filters those out.
        ContentResolver resolver = getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String ORDER_BY = "title" + " DESC";
        String[] PROJECTION_DETAIL = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
        };

        String [] SplitCurrTitle;
        String  NewTitleName = "";
        int tmpCursorPos = 0;
        int SEPERATE_CRITERIA = 0;
        int HighIndex = 0;
        boolean InvalidName = true;
        String SearchKEY = MediaStore.Audio.Media.TITLE + " LIKE ?";
        String[] SearchArgs = { Title + "_%" };

        Cursor cursor = resolver.query(uri, PROJECTION_DETAIL, SearchKEY, SearchArgs, ORDER_BY);
        if(cursor.getCount() != 0){
            cursor.moveToFirst();

            // Walks every matching row and keeps the highest numeric suffix and that row's
            // position. SEPERATE_CRITERIA is the index of the last piece after splitting on '_'.
            // Example: rows "Memo_012" and "Memo_003" give a high of 12.
            for(int i = 0; i < cursor.getCount(); i++){
                int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                SplitCurrTitle = cursor.getString(titleColumn).split("_");
                if(CheckValidStringFormat(Title, cursor.getString(titleColumn))){
                    SEPERATE_CRITERIA = (SplitCurrTitle.length-1);
                    if((Integer.parseInt(SplitCurrTitle[SEPERATE_CRITERIA])) > HighIndex){
                        HighIndex = Integer.parseInt(SplitCurrTitle[SEPERATE_CRITERIA]);
                        tmpCursorPos = cursor.getPosition();
                        InvalidName = false;
                    }
                }
                if(!cursor.isLast())
                    cursor.moveToNext();
            }
            // After the loop the cursor sits on the last row, so this picks "_001" when no row
            // passed the format check.
            if(cursor.isLast() && InvalidName)
            {
                NewTitleName = Title + "_001";
            }
            else{
                cursor.moveToPosition(tmpCursorPos);
                NewTitleName = makeNextFileName(cursor, SEPERATE_CRITERIA);
            }
        } else {
            NewTitleName = Title + "_001";
        }

        cursor.close();
        return NewTitleName;
    }

    /**
     * Splits the title with the highest suffix and adds 1 to that suffix. It pads the result to
     * three digits and joins the pieces back with '_'. Examples: 8 becomes "009", 42 becomes
     * "043", 999 becomes "1000".
     */
    private String makeNextFileName(Cursor cursor, int SEPERATOR){
        String NextFileName = "";
        String[] SplitTitle;
        int NextTailCount = 0;
        String TailLenCorrection = "";

        int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
        SplitTitle = cursor.getString(titleColumn).split("_");
        NextTailCount = (Integer.parseInt(SplitTitle[SEPERATOR]))+1;

        if(NextTailCount < 10)
        {
            TailLenCorrection = "00"+NextTailCount;
        } else if((NextTailCount >= 10) && (NextTailCount < 100)){
            TailLenCorrection = "0"+NextTailCount;
        }else{
            TailLenCorrection = Integer.toString(NextTailCount);
        }

        for(int index = 0; index <= SEPERATOR; index++){
            if(index < SEPERATOR)
            {
                NextFileName += SplitTitle[index]+"_";
            }else{
                NextFileName += TailLenCorrection;
            }
        }
        return NextFileName;
    }

    // Accepts only "<base>_<digits>" with at least three digits and no leading zero beyond three.
    private boolean CheckValidStringFormat(String baseName, String CurrTitleName){
        int CheckCnt = 0;
        String[] SplitName;

        // The character right after the base name must be the separator.
        int StartPoint = baseName.length();
        if(CurrTitleName.charAt(StartPoint) != '_'){

            return false;
        }

        // Counts underscores after the base only, so a base that itself contains '_' still passes.
        // More than one underscore after the base, as in "Memo_a_001", is rejected.
        for(int index= baseName.length(); index < CurrTitleName.length(); index++){
            if(CurrTitleName.charAt(index) == '_')
                CheckCnt++;
        }

        if(CheckCnt > 1){

            return false;
        }

        if(CurrTitleName.length() == (baseName.length()+1)){

            return false;
        }

        SplitName = CurrTitleName.split("_");

        // Examples: "Memo_01" is rejected as too short and "Memo_0100" for its leading zero.
        // "Memo_001" and "Memo_1000" are accepted.
        if(SplitName[SplitName.length-1].length() < 3 || (SplitName[SplitName.length-1].length() > 3  && SplitName[SplitName.length-1].charAt(0) == '0')){
            return false;
        }

        for(int index = 0; index < SplitName[SplitName.length-1].length(); index++){
            if(!Character.isDigit(SplitName[SplitName.length-1].charAt(index)))
                return false;
        }
        return true;
    }

    /**
     * Writes the cut result and registers it with MediaStore, returning false after showing the
     * failure toast on any failed step. data is used only for formats other than AAC and MP4.
     * Those two save through mEditAACUnit, which saveEditedFile must create first.
     */
    public boolean saveResult(byte[] data){
        ContentResolver resolver = getContentResolver();
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String where = "_id=?";
        String newFileName = "";

        BufferedOutputStream outputStream = null;

        String newFilePath;
        // Overwrite writes back to the same path. A new row is inserted at the end either way, and
        // overwrite deletes the old row only once the new one is in.
        if (mDialogSelected == VRConst.DIALOG_EDIT_OVERWRITE_SELECTED) { /* overWrite */
            newFilePath = VRUtil.mVoiceItemPath[mItemIndex];
        } else { /* saveAs */
            newFileName = getNewFileName(VRUtil.mVoiceItemName[mItemIndex]);
            if(newFileName.equals("")){
                VRUtil.showToast(getBaseContext(), getString(R.string.edit_failed));
                return false;
            }
            // Example: name "Memo" with "Memo_004" already in the store and an original ending
            // ".amr" gives mDataPath + "Memo_005.amr".
            newFilePath = VRUtil.mDataPath + newFileName + getExtension(VRUtil.mVoiceItemPath[mItemIndex]);
        }

        // The data directory is created on demand, and failing to create it ends the save.
        File f = new File(VRUtil.mDataPath);
        if( !f.exists()) {
            log("saveResult : not exist directory");
            if( !f.mkdirs()) {
                log("saveResult : Fail  make directory");
                VRUtil.showToast(getBaseContext(), getString(R.string.edit_failed));
                return false;
            }
        }

        File file = new File(newFilePath);

        if(VRUtil.getContentType(mContentTypeValue) != VRConst.TYPE_AAC
                && VRUtil.getContentType(mContentTypeValue) != VRConst.TYPE_MP4){
            try{
                file.createNewFile();
            }catch(IOException e){
                e.printStackTrace();
                VRUtil.showToast(getBaseContext(), getString(R.string.edit_failed));
                return false;
            }

            try {
                outputStream = new BufferedOutputStream(new FileOutputStream(file));
                // A null array from the edit unit throws here, and the catch reports it as a
                // failed edit.
                outputStream.write(data);
            } catch(Exception e){
                e.printStackTrace();
                VRUtil.showToast(getBaseContext(), getString(R.string.edit_failed));
                return false;
            } finally{
                if(outputStream != null){
                    try{
                        outputStream.close();
                    }catch(IOException e){
                        e.printStackTrace();
                    }
                }
            }
        }else{
            if(!mEditAACUnit.saveEdit(file)){
                VRUtil.showToast(getBaseContext(), getString(R.string.edit_failed));
                return false;
            }

            // Clears the recorder service's current play path after an AAC or MP4 file is written.
            VRUtil.getVRServiceBinder().setCurrentPlayfilePath(null);
        }

        try {
            ContentValues values = new ContentValues();
            long current = System.currentTimeMillis();
            String fileName = file.getName();
            log("saveResult : newFilePath = "+ newFilePath);
            log("saveResult : getAbsolutePath = "+ file.getAbsolutePath());

            int duration = (int)VRUtil.getFileDuration(file);
            log ("saveResult : duration = "+ duration);

            // A file the duration reader cannot measure is treated as a failed edit, before any
            // MediaStore row is written.
            if(duration <= 0){
                VRUtil.showToast(getBaseContext(), getString(R.string.edit_failed));
                return false;
            }

            int index = fileName.lastIndexOf('.');
            // The row title is the file name without its extension, for example "Memo_005" for
            // "Memo_005.amr".
            String RealfileName = fileName.substring(0, index);
            values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
            values.put(MediaStore.Audio.Media.TITLE, RealfileName);
            values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
            // MediaStore dates are in seconds, hence the division of the millisecond clock by
            // 1000.
            values.put(MediaStore.Audio.Media.DATE_ADDED, (int)(current / 1000));
            values.put(MediaStore.Audio.Media.DATE_MODIFIED, (int)(current / 1000));
            values.put(MediaStore.Audio.Media.MIME_TYPE, mContentTypeValue);
            values.put(MediaStore.Audio.Media.ARTIST, this.getBaseContext().getString(R.string.Artist_Name));
            values.put(MediaStore.Audio.Media.ALBUM, this.getBaseContext().getString(R.string.Album_Name));
            values.put(MediaStore.Audio.Media.DURATION, duration+"");
            values.put(MediaStore.Audio.Media.SIZE, file.length()+"");

            base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // The new row is inserted first, so on overwrite the old row is removed only after the
            // insert succeeds.
            if(resolver.insert(base, values) == null){
                VRUtil.showToast(getBaseContext(), getString(R.string.edit_failed));
                return false;
            }
            if (mDialogSelected == VRConst.DIALOG_EDIT_OVERWRITE_SELECTED) { /* overWrite */
                resolver.delete(base, where, new String[]{String.valueOf(VRUtil.mVoiceItemId[mItemIndex])});
            }
        } catch (Exception e) {
            e.printStackTrace();
            VRUtil.showToast(getBaseContext(), getString(R.string.edit_failed));
            return false;
        }
        return true;
    }

    /**
     * Stops playback, checks that the SD card is present for items stored there, then cuts the
     * range with the unit that matches the content type. AMR and QCP units take the player's
     * duration, while the AAC unit serves both AAC and MP4. A failed save closes the screen. A
     * success resets the ringtone if needed, closes the screen and shows the completion toast.
     */
    public void saveEditedFile(){
        if(mState != STOP )
            stopHandlers();

        File voiceFile = null;

        if(VRUtil.mVoiceItemPath[mItemIndex].startsWith(VRConst.mExternalSDCardPath)
                && !VRUtil.checkExternalSDCard()){
            VRUtil.showToast(this, this.getString(R.string.sdcard_error));

            finishThisActivity();
            return;
        }

        // Read before saving, because an overwrite deletes the original row that this check looks
        // up.
        boolean isSame = VRUtil.isRingtoneByIndex(this, mItemIndex);

        if(VRUtil.getContentType(mContentTypeValue) == VRConst.TYPE_AMR){
            voiceFile = new File(VRUtil.mVoiceItemPath[mItemIndex]);
            EditAMRUnit editAmrUnit = new EditAMRUnit(voiceFile, mPlayerUnit.getDuration());
            byte[] result = editAmrUnit.editVoiceFile(mSlider.getStartValue(), mSlider.getEndValue());

            if(result != null){
                // Only a new file needs extra space. The result size in whole megabytes, truncated
                // by integer division, is subtracted from the free space, and the difference must
                // stay at least 10. Example: 5.5 MB counts as 5, so a free value of 14 leaves 9
                // and aborts. On abort the screen stays open.
                if(mDialogSelected == VRConst.DIALOG_EDIT_NEWFILE_SELECTED && VRUtil.getFreeSpace()-(result.length/(1024*1024)) < 10L){
                    VRUtil.showToast(getBaseContext(), getString(R.string.Toast_FullMemory));

                    return;
                }
            }

            if(!saveResult(result)){
                finishThisActivity();
                return;
            }
        }else if(VRUtil.getContentType(mContentTypeValue) == VRConst.TYPE_AAC){
            voiceFile =  new File(VRUtil.mVoiceItemPath[mItemIndex]);
            mEditAACUnit = new EditAACUnit(voiceFile);
            byte[] result = mEditAACUnit.editVoiceFile(mSlider.getStartValue(), mSlider.getEndValue());

            if(result != null){
                if(mDialogSelected == VRConst.DIALOG_EDIT_NEWFILE_SELECTED && VRUtil.getFreeSpace()-(result.length/(1024*1024)) < 10L){
                    VRUtil.showToast(getBaseContext(), getString(R.string.Toast_FullMemory));
                    // Dropped on abort so an unused unit is not kept for a later save.
                    mEditAACUnit = null;
                    return;
                }
            }

            if(!saveResult(result)){
                finishThisActivity();
                return;
            }

        }else if(VRUtil.getContentType(mContentTypeValue) == VRConst.TYPE_MP4){
            voiceFile = new File(VRUtil.mVoiceItemPath[mItemIndex]);
            mEditAACUnit = new EditAACUnit(voiceFile);
            byte[] result = mEditAACUnit.editVoiceFile(mSlider.getStartValue(), mSlider.getEndValue());

            if(result != null){
                if(mDialogSelected == VRConst.DIALOG_EDIT_NEWFILE_SELECTED && VRUtil.getFreeSpace()-(result.length/(1024*1024)) < 10L){
                    VRUtil.showToast(getBaseContext(), getString(R.string.Toast_FullMemory));
                    mEditAACUnit = null;
                    return;
                }
            }

            if(!saveResult(result)){
                finishThisActivity();
                return;
            }
        }else if(VRUtil.getContentType(mContentTypeValue) == VRConst.TYPE_QCP
                || VRUtil.getContentType(mContentTypeValue) == VRConst.TYPE_X_QCELP){

            voiceFile = new File(VRUtil.mVoiceItemPath[mItemIndex]);

            EditQCPUnit editQCPUnit = new EditQCPUnit(voiceFile, mPlayerUnit.getDuration());
            byte[] result = editQCPUnit.editVoiceFile(mSlider.getStartValue(), mSlider.getEndValue());

            if(result != null){
                if(mDialogSelected == VRConst.DIALOG_EDIT_NEWFILE_SELECTED && VRUtil.getFreeSpace()-(result.length/(1024*1024)) < 10L){
                    VRUtil.showToast(getBaseContext(), getString(R.string.Toast_FullMemory));
                    return;
                }
            }

            if(!saveResult(result)){
                finishThisActivity();
                return;
            }
        }

        // Only an overwrite replaces the file a ringtone points at, so only then is the ringtone
        // reset.
        if(isSame && mDialogSelected == VRConst.DIALOG_EDIT_OVERWRITE_SELECTED){
            VRUtil.resetRingtone(this, mItemIndex);
        }
        // The toast is shown after finish() because finish only schedules closing and the context
        // is still usable.
        finishThisActivity();
        VRUtil.showToast(this, this.getString(R.string.edit_complete));
    }

    /**
     * Returns the extension with its dot, from the last '.' to the end. Example: "/x/Memo_004.amr"
     * gives ".amr".
     */
    public String getExtension(String Title){
        int index = Title.lastIndexOf('.');
        String fileExtension = Title.substring(index, Title.length());
        return fileExtension;
    }

    /**
     * Every message is logged at info level under one fixed tag.
     */
    private void log(String msg){
        String TAG = "VoiceRecorder : EditVoiceDataActivity";
        Log.i(TAG,msg);
    }
}
