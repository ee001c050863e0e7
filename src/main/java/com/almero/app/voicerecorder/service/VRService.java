/*
 * Runs voice recording and playback as a bound service, driving either a RecorderUnit or a
 * PlayerUnit depending on mControlMode and mirroring their state in an ongoing notification with
 * its own buttons. Notification buttons arrive as start intents in onStartCommand and are
 * dispatched to the pressNotification* methods; bound clients reach the same methods through
 * VRBinder. Two Handler loops share state: the timer tasks refresh mTimer and raise mStopFlag when
 * a take ends, and StopTask polls that flag to finish the take and return the notification to
 * idle. Broadcast receivers for battery, alarm, headset, screen and media-eject events route into
 * handleException or handleSDcardException, which stop or pause the active unit and notify the
 * activities by broadcast. setForeground must run before notification updates take effect, because
 * notificationModeChanges only logs while mNotificationTimerOn is false.
 */
package com.almero.app.voicerecorder.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.StatusBarManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.almero.app.voicerecorder.R;
import com.almero.app.voicerecorder.activity.CancelPopupActivity;
import com.almero.app.voicerecorder.activity.RecorderActivity;
import com.almero.app.voicerecorder.coreunits.PlayerUnit;
import com.almero.app.voicerecorder.coreunits.RecorderUnit;
import com.almero.app.voicerecorder.util.VRConst;
import com.almero.app.voicerecorder.util.VRUtil;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * All timing state is read and written from Handler callbacks, receivers and binder calls; the
 * Handlers created in field initializers are bound to the thread that constructs the service.
 */
public class VRService  extends Service {

	/**
	 * Returned by onBind; getService hands clients this very instance, so a bound activity calls
	 * its methods directly in the same process.
	 */
	private final IBinder mVRBinder = new VRBinder();

	public class VRBinder extends Binder {
		public VRService getService() {
			return VRService.this;
		}
	}

	/**
	 * AUTHORITY and SKYSETTING_AUTHORITY hold the same string, so CONTENT_URI (used by the LED
	 * observer with a key appended) and SKYSETTING_CONTENT_URI (used by the block-setting queries)
	 * address the same provider.
	 */
	public static final String AUTHORITY = "com.almero.apps.SkySetting.SkySettingsOracle";
	/**
	 * Compared with the class name of the top activity in isCancelPopupActivityRunning.
	 */
	private static final String CANCEL_POPUP_ACTIVITY = "com.almero.app.voicerecorder.activity.CancelPopupActivity";
	/**
	 * Column names of the name/value rows in the settings provider; KEY_ISPROP is only written
	 * when a missing row is inserted with its default.
	 */
	private static final String KEY_ISPROP = "_isPro";
	private static final String KEY_NAME = "_name";
	private static final String KEY_VALUE = "_value";

	public static final String LEDLightingKeyName =  "LEDLighting_OnOff";

	private static final String SKYSETTING_AUTHORITY = "com.almero.apps.SkySetting.SkySettingsOracle";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	private static final Uri SKYSETTING_CONTENT_URI = Uri.parse("content://" + SKYSETTING_AUTHORITY);

	private AudioManager mAudioManager;

	private NotificationManager mNotiMgr;
	private RemoteViews notiRemoteView;
	private Notification mNotification;
	private StatusBarManager mStatusBarManager;
	private RecorderUnit mRecorderUnit;
	private PlayerUnit mPlayerUnit;

	/**
	 * Elapsed milliseconds shown in the notification: uptime-based while recording, the player
	 * position while playing, frozen while paused, and reset to 0 when a take finishes, is
	 * cancelled or stops.
	 */
	private long mTimer = 0L;		
	private final long SERVICE_TIMERCB_GAP = 500L;  //500ms
	private final long ACTIVITY_TIMERCB_GAP = 100L;  //100ms
	/**
	 * Repost interval for RecorderTimerTask and StopTask: 100 ms while no notification is shown,
	 * switched to 500 ms by setForeground and back by endForeground and onDestroy. PlayerTimerTask
	 * ignores it and uses a fixed 30 ms.
	 */
	private long TIMERCB_GAP = ACTIVITY_TIMERCB_GAP;  //100ms
	/**
	 * mHandlerTimer carries the recorder and player timer tasks; HandlerStopTask carries only
	 * StopTask, so either group can be removed without touching the other.
	 */
	private Handler mHandlerTimer = new Handler();
	private Handler HandlerStopTask = new Handler();

	// 1 : running, 2 : paused, 3 : idle
	private int mRecordingState = VRConst.NONESTATE;
	/**
	 * Playback state kept in the same NONESTATE/PLAYSTATE/PAUSESTATE scheme that
	 * VRUtil.setPlayInfoState publishes.
	 */
	private int mPlayerState = VRConst.NONESTATE;

	/**
	 * The layout resource id doubles as the notification id; the calls that pass
	 * R.layout.notification_layout directly address the same single notification.
	 */
	private final int NOTIFICATION_ID = R.layout.notification_layout;

	// 1 : recorder, 2 : player
	private int mControlMode = VRConst.SERVICE_CONTROL_RECORDER;

	/**
	 * True between setForeground and endForeground or onDestroy; it gates notification redraws,
	 * StopTask scheduling, and whether ScreenOnOffReceiver is registered and must be unregistered.
	 */
	private boolean mNotificationTimerOn = false;
	/**
	 * Cleared by ScreenOnOffReceiver on screen-off so updateNotificationTIme skips redraws while
	 * nobody can see them.
	 */
	private boolean mScreenOnState = true; // default
	/**
	 * Raised by a timer task when the take completes; StopTask consumes it, and finishRecording,
	 * cancelRecording and voiceStop clear it.
	 */
	private boolean mStopFlag = false;
	/**
	 * Recorded milliseconds accumulated before the latest resume, taken from
	 * RecorderUnit.getPausedTime and added into mTimer by RecorderTimerTask.
	 */
	private long mPausedTime = 0L;
	/**
	 * Uptime returned by RecorderUnit.startRecording; startRecording treats values of 0 or below
	 * as a failed start.
	 */
	private long mRecentStartTime = 0L;
	private long mDuration = 0L;
	/**
	 * Last mode passed to notificationModeChanges; 0 means none, and updateNotificationTIme only
	 * rebuilds the view when it is above 0.
	 */
	private int  mNotificationMode = 0;
	/**
	 * Set only by handleException when it pauses active playback, so regaining audio focus resumes
	 * just what an interruption paused.
	 */
	private boolean wasPlaying = false;
	/**
	 * Debounce for notification buttons: set before each dispatch in onStartCommand and cleared
	 * 200 ms later by keyUnlockHandler; presses in between are dropped.
	 */
	private boolean keyLock = false;
	/**
	 * Set by setPlayerUnit on a successful load; SDCardExceptionReceiver compares its prefix with
	 * the external card path.
	 */
	private String mCurrentPlayfilePath = null;	
	
	private ContentObserver mLEDOnOffObserver = null;
	/**
	 * Focus gain resumes only when wasPlaying says an earlier interruption paused playback,
	 * replaying the play button in player mode or the record button in recorder mode. Permanent
	 * and transient loss both go through handleException, which stops an active recording or
	 * pauses playback; other focus codes are ignored.
	 */
	private final AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener =
    	new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.e("VRService", "onAudioFocusChange : focusChange = " + focusChange);
            switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (wasPlaying) {
                	wasPlaying = false;
                	if (mControlMode == VRConst.SERVICE_CONTROL_PLAYER) {
                		pressNotificationPlayButton();
                	} else if (mControlMode == VRConst.SERVICE_CONTROL_RECORDER) {
                		pressNotificationRecButton();
                	}
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                handleException(null);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                handleException(null);
            	break;
        }
        }        
    };
    
	/**
	 * Receives the empty message sent 200 ms after each handled button press and releases keyLock
	 * so the next press is accepted.
	 */
	public Handler keyUnlockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

	    	log("keyUnlockHandler: handleMessage ");
			keyLock = false;
		 }
	 };
	
	/**
	 * Polls mStopFlag every TIMERCB_GAP and stops reposting once the flag is seen. It is only
	 * scheduled while the notification is shown, so the service itself finishes a take that ended
	 * in the background. Example: in foreground with a 500 ms gap, a recording that hits its limit
	 * is noticed by RecorderTimerTask within 500 ms and saved here within another 500 ms.
	 */
	public Runnable StopTask = new Runnable() {
		@Override
		public void run() {

			if (mStopFlag == true) {
				if (mControlMode == VRConst.SERVICE_CONTROL_PLAYER) {
					log("StopTask : play complete");
					voiceStop();
				} else {
					log("StopTask : record complete");
					// Passing true tells finishRecording the recorder is still running, so audio
					// focus is abandoned too.
					finishRecording(true);
				}

				notificationModeChanges(VRConst.SERVICE_NOTI_IDLE);
			} else {
				HandlerStopTask.postDelayed(StopTask, TIMERCB_GAP);
			}
		}
	};
	
	/**
	 * Reposts itself every TIMERCB_GAP only while mRecordingState is RECORDSTATE, so pausing or
	 * finishing ends the loop even without removeCallbacks.
	 */
	private Runnable RecorderTimerTask = new Runnable() {
		@Override
		public void run() {

			if (mRecordingState == VRConst.RECORDSTATE) {
				// Example: resumed at uptime 50000 after 8000 ms already recorded; at uptime 53000
				// mTimer = 53000 - 50000 + 8000 = 11000.
				mTimer = SystemClock.uptimeMillis() - mRecentStartTime + mPausedTime;
				updateNotificationTIme(mTimer);

				// The take ends when the unit reports completion or VRUtil.getFreeSpace drops
				// below 10; the loop stops either way.
				if (mRecorderUnit.isRecordComplete() == true|| VRUtil.getFreeSpace() < 10L) {
					mHandlerTimer.removeCallbacks(RecorderTimerTask);

					// do not save and exit on SDcard ejection 
					if (mRecorderUnit.getStorageLocation().equals("1") && !VRUtil.checkExternalSDCard()) {
						log("RecorderTimerTask : SD card was removed");
						handleSDcardException(); 
					} else {
						// Saving is left to StopTask, which only runs while the notification is
						// shown.
						mStopFlag = true;
					}
				} else {
					mHandlerTimer.postAtTime(RecorderTimerTask,	SystemClock.uptimeMillis() + TIMERCB_GAP);					
				}	
			}
		}
	};

	/**
	 * Polls every 30 ms regardless of TIMERCB_GAP; after detecting completion it still reads the
	 * position once more and updates the timer text in the same run.
	 */
	private Runnable PlayerTimerTask = new Runnable() {
		@Override
		public void run() {

			if(mPlayerState == VRConst.PLAYSTATE) {
				if (mPlayerUnit.isPlayComplete()) {
					mStopFlag = true;
					mHandlerTimer.removeCallbacks(PlayerTimerTask);
				} else {
					mHandlerTimer.postAtTime(PlayerTimerTask, SystemClock.uptimeMillis() + 30);
				}

				mTimer = mPlayerUnit.getCurrentPosition();

				// A position of -1 from the unit is handled like completion: StopTask will stop
				// playback.
				if (mTimer == -1) {
					mStopFlag = true;
					mHandlerTimer.removeCallbacks(PlayerTimerTask);

				} else {
					updateNotificationTIme(mTimer);
				}
			}
		}
	};

	/**
	 * Registered only while the notification is shown; it just flips mScreenOnState.
	 */
	BroadcastReceiver ScreenOnOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("VRService", "onReceive : action = " + intent.getAction());
			if (intent.getAction() != null) {
				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
					mScreenOnState = false;			
				} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {			
					mScreenOnState = true;
				}
			}
		}
	};

	/**
	 * Looks at the single top task from getRunningTasks(1) and compares its top activity class
	 * name; reading index 0 relies on at least one task being returned.
	 */
	private boolean isCancelPopupActivityRunning() {

		boolean  returnValue  = false;
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasklist = am.getRunningTasks(1);
		ActivityManager.RunningTaskInfo runningTaskInfo = tasklist.get(0);

		ComponentName topActivity = runningTaskInfo.topActivity;
		String topActivityName = topActivity.getClassName();

		if ( CANCEL_POPUP_ACTIVITY.equals(topActivityName)) {
			returnValue  = true;
		}

		log("isCancelPopupActivityRunning : " + returnValue );

		return returnValue;
	}

	/**
	 * Registered for the whole service lifetime. Shutdown and the app's HANDLE_EXCEPTION action
	 * have no branch of their own and fall through to handleException(null), as does any other
	 * unmatched action.
	 */
	BroadcastReceiver ExceptionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("VRService", "ExceptionReceiver : action = " + intent.getAction());
			if (intent.getAction() != null) {
				if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)){
					// A missing level extra defaults to 0, which counts as low battery.
					int level = intent.getIntExtra("level", 0);
					Log.i("VRService", "ACTION_BATTERY_CHANGED : level = " + level);
					// Low battery stops only an active recording in recorder mode, then broadcasts
					// HANDLE_EXCEPTION_RECORDER so the recorder screen can react; playback is left
					// alone.
					if (level <= VRConst.LOWBATTERY_VALUE_5 && mControlMode == VRConst.SERVICE_CONTROL_RECORDER && mRecordingState != VRConst.NONESTATE) {
						VRUtil.showToast(getApplicationContext(), getString(R.string.battery_low));
						pressNotificationStopButton(mControlMode, true);		

						Intent exceptionIntent = new Intent ("com.almero.app.voicerecorder.HANDLE_EXCEPTION_RECORDER");
						sendBroadcast(exceptionIntent);
					}
				} else if  (intent.getAction().equals("com.android.deskclock.ALARM_ALERT")) {					
					// An alarm interrupts the take only when isAlarmBlocked says alarms are not
					// currently blocked.
					if ( isAlarmBlocked() == false ) {			
						handleException(null);
					}
				} else if  (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
					// State 0 means unplugged; plugging a headset in does nothing. The action is
					// passed on so the play-pause broadcast carries it as EXCEPTIONCAUSE.
					int state = intent.getIntExtra("state", 0);					
					if (state == 0 ) { // headset unplugged
					    handleException(Intent.ACTION_HEADSET_PLUG);					
					} 
		        } else {
		        	handleException(null);	
		        }
			}
		}

	};


	/**
	 * Reacts to media eject only when the ejected card matters: in recorder mode when the save
	 * location config is "1", in player mode when the loaded file lives under
	 * VRConst.mExternalSDCardPath.
	 */
	BroadcastReceiver SDCardExceptionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("VRService", "SDCardExceptionReceiver : action = " + intent.getAction());
			if (intent.getAction() != null) {
				Log.e("VRService", "SDCardExceptionReceiver : mControlMode = " + mControlMode +
						",  mCurrentPlayfilePath = " + mCurrentPlayfilePath);

				if (mControlMode == VRConst.SERVICE_CONTROL_RECORDER) {
					if ( VRUtil.getStorageLocationConfig(getBaseContext()).equals("1") ) {
						handleSDcardException();
					}
				} else {
					if (mCurrentPlayfilePath != null) {
						File currentFile = new File(mCurrentPlayfilePath);
						if(currentFile.getAbsolutePath().startsWith(VRConst.mExternalSDCardPath)) {							
							handleSDcardException();
						}
					}
				}						
			}
		}	        
	};

	/**
	 * Units are created before any receiver is registered, since the receivers call into them.
	 */
	@Override
	public void onCreate() {

		super.onCreate();
		log("onCreate");

		createPlayerUnit();
		createRecordUnit();
		mNotiMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mStatusBarManager = (StatusBarManager)getSystemService(Context.STATUS_BAR_SERVICE);
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

		registerExceptionReceive();
		registerSDCardExceptionReceive();

		// The LED observer exists only when USE_RECORDER_LED is set; it watches the LED on/off key
		// under CONTENT_URI and, while recording, turns the LED on or off to match the validity
		// check.
		if (VRUtil.USE_RECORDER_LED) {
			if ( mLEDOnOffObserver == null) {				 
				ContentResolver resolver = getContentResolver();
				mLEDOnOffObserver = new ContentObserver(new Handler()) {
					@Override
					public void onChange(boolean selfChange) {
						super.onChange(selfChange);
						// Reads the recording state through the binder stored in VRUtil rather
						// than this instance's field, so nothing happens when no binder is stored.
						if (VRUtil.getVRServiceBinder() != null && VRUtil.getVRServiceBinder().getRecordingState() == VRConst.RECORDSTATE) {
							log("mLEDOnOffObserver onChange");
							if(SkyLightVRPattern.getSkyLightValid(getBaseContext()) == false) {
								VRUtil.stopLED();
							} else {
								VRUtil.startLED(getBaseContext());
							}
						}
					}
				};
				resolver.registerContentObserver(Uri.withAppendedPath (CONTENT_URI, LEDLightingKeyName), false, mLEDOnOffObserver);
			}
		}

		return;
	}


	/**
	 * Teardown order: the timer task for the active state is removed and the handlers dropped, the
	 * unit for the current mode released, receivers unregistered, shared state reset, and finally
	 * the LED stopped and its observer removed.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();
		log("onDestroy");


		if (mHandlerTimer != null) {
			if (mRecordingState  == VRConst.RECORDSTATE) {
				mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
				mHandlerTimer.removeCallbacks(RecorderTimerTask);
				RecorderTimerTask = null;
			} else if (mPlayerState  == VRConst.PLAYSTATE) {
				mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
				mHandlerTimer.removeCallbacks(PlayerTimerTask);
				PlayerTimerTask = null;
			}
			mHandlerTimer = null;
		}

		if (HandlerStopTask != null) {
			if (mNotificationTimerOn) {
				HandlerStopTask.removeCallbacks(StopTask);
			}
			StopTask = null;
			HandlerStopTask = null;
		}

		if (mControlMode == VRConst.SERVICE_CONTROL_RECORDER) {
			recordUnitRelease();
		} else {
			playUnitRelease();
		}

		// Both receivers are always registered in onCreate, so these calls need no guard.
		unregisterReceiver(ExceptionReceiver);
		unregisterReceiver(SDCardExceptionReceiver);

		// ScreenOnOffReceiver is only registered while the notification is shown; unregistering a
		// receiver that isn't registered throws IllegalArgumentException.
		if (mNotificationTimerOn) {
			log("onDestroy : unregisterReceiver");
			unregisterReceiver(ScreenOnOffReceiver);
		}

		mNotificationTimerOn = false;

		// In player mode the list player activity is told to close and the persisted service mode
		// is reset to recorder.
		if (mControlMode == VRConst.SERVICE_CONTROL_PLAYER) {
			Intent i = new Intent("com.almero.app.voicerecorder.finishListPlayerActivity");
			sendBroadcast(i);

			VRUtil.setServiceMode(this, VRConst.SERVICE_CONTROL_RECORDER); // update information. record mode
		}

		VRUtil.setRecInfoState(getBaseContext(), VRConst.NONESTATE);
		VRUtil.setPlayInfoState(getBaseContext(), VRConst.NONESTATE);		
		VRUtil.setMediaScanningState(getBaseContext(), false);
		TIMERCB_GAP = ACTIVITY_TIMERCB_GAP;		

		if (notiRemoteView != null) {
			notiRemoteView = null;
		}
		if (mNotification != null) {
			mNotification = null;
		}

		if (mNotiMgr != null)  {
			mNotiMgr = null;
		}

		if (mStatusBarManager != null) {
			mStatusBarManager = null;
		}

		if (mAudioManager != null) {
			mAudioManager = null;
		}
		mCurrentPlayfilePath = null;
		VRUtil.clearVRServiceBinder();

		VRUtil.stopLED();
		if (VRUtil.USE_RECORDER_LED) {
			if (mLEDOnOffObserver != null) {
				getBaseContext().getContentResolver().unregisterContentObserver(mLEDOnOffObserver);
				mLEDOnOffObserver = null;
			}
		}	
		return;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A null intent or action skips all handling and still returns START_REDELIVER_INTENT.
		int startMode = START_REDELIVER_INTENT;

		if (intent != null && intent.getAction() != null) {
			log("onStartCommand : action = " + intent.getAction());
			// Play is refused during any call state and record during a connected call; both show
			// a toast and collapse the status bar without touching keyLock.
			if(VRUtil.isCallState(getApplicationContext()) 
					&& intent.getAction().equals("SERVICE_NOTI_PLAY_BUTTON")) {
				VRUtil.showToast(getApplicationContext(), getString(R.string.unable_usingPVM));
				mStatusBarManager.collapsePanels();		    			

			} else if(VRUtil.isCallConnectedState(getApplicationContext()) 
					&& intent.getAction().equals("SERVICE_NOTI_REC_BUTTON")) {
				VRUtil.showToast(getApplicationContext(), getString(R.string.unable_usingPVM));
				mStatusBarManager.collapsePanels();	
			} else {

				// Returning here drops the press entirely; it is not queued for after the lock
				// clears.
				if (keyLock == true ) { // ignore notification keys until keyUnlockHandler releases the lock
					return startMode;
				}

				// While the cancel popup is on top, a cancel press only collapses the panel and
				// returns START_STICKY; any other button closes the popup by broadcast and then is
				// handled normally.
				if (isCancelPopupActivityRunning()) {					
				 	if (intent.getAction().equals("SERVICE_NOTI_CANCEL_BUTTON") == true ) {
				 		mStatusBarManager.collapsePanels();		
				 		return START_STICKY; 
				 	} else {
						Intent finishPopupIntent = new Intent("com.almero.app.voicerecorder.finishCancelPopup");                    	    	        		
						sendBroadcast(finishPopupIntent);			  			 	 
				 	}
				}
				
				// Locked before dispatch and unlocked 200 ms after it by keyUnlockHandler, so
				// rapid double taps trigger one action.
				keyLock = true;

				if (intent.getAction().equals("SERVICE_NOTI_ICON_BUTTON")) {
		    		pressNotificationIconButton();
				} else if (intent.getAction().equals("SERVICE_NOTI_PAUSE_BUTTON")) {
					pressNotificationPauseButton(mControlMode);
				} else if (intent.getAction().equals("SERVICE_NOTI_REC_BUTTON")) {
					
					// Switching to recording first closes the list player screen and moves the
					// service to recorder mode, which stops and releases the player.
					Intent finishListIntent = new Intent("com.almero.app.voicerecorder.finishListPlayerActivity");					
					sendBroadcast(finishListIntent);	
					serviceModeChange(VRConst.SERVICE_CONTROL_RECORDER);
					pressNotificationRecButton();
				} else if (intent.getAction().equals("SERVICE_NOTI_STOP_BUTTON")) {				
					pressNotificationStopButton(mControlMode, true);
				} else if (intent.getAction().equals("SERVICE_NOTI_PLAY_BUTTON")) {
		    				serviceModeChange(VRConst.SERVICE_CONTROL_PLAYER);
		        			pressNotificationPlayButton();
				} else if (intent.getAction().equals("SERVICE_NOTI_CANCEL_BUTTON")) {
		    		pressNotificationCancelButton();
				} else if (intent.getAction().equals("SERVICE_NOTI_CLOSE_BUTTON")) {
		    		// Close removes the notification, stops the current take and calls stopSelf,
		    		// which leads to onDestroy.
		    		mNotiMgr.cancel(NOTIFICATION_ID);
		    		mStatusBarManager.collapsePanels();
		    		killVoiceRecorderService();
		    	}
				keyUnlockHandler.sendEmptyMessageDelayed(0, 200);
			}		   
		} // end if (intent.getAction() != null) 

		return startMode;
	}

	

    /**
     * Opens RecorderActivity in a new task (single top) and removes the notification; foreground
     * mode itself is not ended here.
     */
    public void pressNotificationIconButton() {
    	Intent i = new Intent(getApplicationContext(), RecorderActivity.class);
		i.setAction(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
		mNotiMgr.cancel(R.layout.notification_layout);
		mStatusBarManager.collapsePanels();    	    	        			
    }
    
    /**
     * Removes the notification before showing CancelPopupActivity, which stays out of the recents
     * list.
     */
    public void pressNotificationCancelButton() {
    	mStatusBarManager.collapsePanels();
		mNotiMgr.cancel(R.layout.notification_layout);				
		Intent i = new Intent(getApplicationContext(), CancelPopupActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);   
		startActivity(i);
    }
    
    
    public void pressNotificationRecButton() {
      	
		// For MMS quality, a timer already more than 99 ms past VRUtil.mInitMaxduration stops the
		// take instead of resuming. Example: limit 60000 and mTimer 60100 gives 100 > 99, so it
		// stops.
		if ( (VRUtil.getSoundQualityConfig(getBaseContext()) == VRConst.TYPE_FOR_MMS) 
				&& (mTimer - VRUtil.mInitMaxduration) > 99 ) {	
			log("rec : mInitMaxduration = " + VRUtil.mInitMaxduration + ", mTimer = " + VRUtil.getVRServiceBinder().getTimerValue());
	    	pressNotificationStopButton(mControlMode, true);		    	
		} else {
	    	// The notification path always starts with a max duration of 0; the notification
	    	// changes only if the start succeeds.
	    	if ( startRecording(0) == true) {
	    		notificationModeChanges(VRConst.SERVICE_NOTI_RECORDING);	    		
	    	} 
	    }    
    }
    
    
    public void pressNotificationPlayButton() {
		log("pressNotificationPlayButton");
    	// Plays whatever file is loaded in the player unit; the notification switches to playing
    	// regardless.
    	voicePlay();	    	
    	notificationModeChanges(VRConst.SERVICE_NOTI_PLAYING);
    }
    
  
    
    /**
     * Recorder mode pauses recording and the LED; any other mode pauses playback.
     */
    public void pressNotificationPauseButton(int controlMode) {
    	if(controlMode == VRConst.SERVICE_CONTROL_RECORDER) {
    		VRUtil.stopLED();
    		pauseRecord();
        	notificationModeChanges(VRConst.SERVICE_NOTI_RECORD_PAUSE);    		
    	} else {
    		voicePause();
        	notificationModeChanges(VRConst.SERVICE_NOTI_PLAY_PAUSE);    	
    	}
    }
    
    /**
     * In recorder mode takes shorter than 1000 ms are discarded with a toast and the method
     * returns after going idle; longer takes are saved. Example: stopping at mTimer 850 cancels,
     * at 1200 saves. Finishing from PAUSESTATE passes false so focus, already released by
     * pauseRecord, isn't abandoned again.
     */
    public void pressNotificationStopButton(int controlMode, boolean bCloseNotificationBar) {
    	
    	VRUtil.stopLED();
    	if( controlMode == VRConst.SERVICE_CONTROL_RECORDER) {
    		
    		if (bCloseNotificationBar) {
    			mStatusBarManager.collapsePanels();		
    		}
    		
    		if (mRecordingState != VRConst.NONESTATE) {
    	    	if (getTimerValue() < 1000L) {

    	    		cancelRecording();
    	    		notificationModeChanges(VRConst.SERVICE_NOTI_IDLE);
    	    		VRUtil.showToast(getApplicationContext(), getString(R.string.onesec));
    	    		return;
    	    	} else  {
    	    		if (mRecordingState == VRConst.RECORDSTATE) {
    	    			finishRecording(true);
    	    		} else if (mRecordingState == VRConst.PAUSESTATE) {
    	    			finishRecording(false); 
    	    		}	
    	    	}
    		}	
    	} else {
    		if (mPlayerState != VRConst.NONESTATE) {
	    		voiceStop();
    		}
    	}

    	notificationModeChanges(VRConst.SERVICE_NOTI_IDLE);
   }

	@Override
	public IBinder onBind(Intent intent) {
		return mVRBinder;
	}


	/**
	 * Picks the notification mode from the current state, starting StopTask at once for an active
	 * take so completion is handled while the app is in the background.
	 */
	public void setForeground() {

		log("setForeground");

		int mode = VRConst.SERVICE_NOTI_IDLE;

		if (mControlMode == VRConst.SERVICE_CONTROL_RECORDER) {
			if (mRecordingState  == VRConst.RECORDSTATE) {
				HandlerStopTask.postDelayed(StopTask, 0);
				mode = VRConst.SERVICE_NOTI_RECORDING;
			} else if (mRecordingState == VRConst.PAUSESTATE) {
				mode = VRConst.SERVICE_NOTI_RECORD_PAUSE;
			}
		} else {
			if (mPlayerState == VRConst.PLAYSTATE) {
				HandlerStopTask.postDelayed(StopTask, 0);
				mode = VRConst.SERVICE_NOTI_PLAYING;
			} else if (mPlayerState == VRConst.PAUSESTATE) {
				mode = VRConst.SERVICE_NOTI_PLAY_PAUSE;
			}
		}

		notiRemoteView = new RemoteViews(this.getPackageName(), R.layout.notification_layout);
		// mNotification must exist before setNotificationButtonListener, which writes its
		// contentIntent.
		mNotification = new Notification.Builder(this)
		.setTicker(getText(R.string.app_name))
		.setSmallIcon(getIndercatorIcon(mode))
		.setOngoing(true)
		.setContent(notiRemoteView)
		.build();

		setNotificationButtonListener(getApplicationContext(), notiRemoteView);
		startForeground(R.layout.notification_layout, mNotification);

		// From here on notificationModeChanges and updateNotificationTIme draw, and the timer
		// loops repost every 500 ms; the screen is assumed on when foreground starts.
		mNotificationTimerOn = true;
		mScreenOnState = true;
		registerScreenOnOffReceive();
		TIMERCB_GAP = SERVICE_TIMERCB_GAP;		
		notificationModeChanges(mode);
		return;
	}

	/**
	 * The content intent opens RecorderActivity; the cancel button opens CancelPopupActivity
	 * directly, so that press bypasses onStartCommand and keyLock. Every other button sends a
	 * start intent back to this service.
	 */
	public void setNotificationButtonListener(Context context, RemoteViews views) {

		Intent intent = new Intent(context, RecorderActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);			
		mNotification.contentIntent = pendingIntent;

		Intent cancelPopupIntent = new Intent(context, CancelPopupActivity.class);

		cancelPopupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP  
				|  Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		pendingIntent = PendingIntent.getActivity(context, 0, cancelPopupIntent, 0);
		views.setOnClickPendingIntent(R.id.noti_cancel_button, pendingIntent);	

		// One intent is reused with a different action before each getService call; because the
		// actions differ, each request yields its own PendingIntent despite the shared request
		// code 0. The play and record PendingIntents are also bound to the idle-state buttons.
		Intent serviceIntent = new Intent(context, VRService.class);		
		serviceIntent.setAction("SERVICE_NOTI_PLAY_BUTTON");
		pendingIntent = PendingIntent.getService(this, 0, serviceIntent, 0);
		views.setOnClickPendingIntent(R.id.noti_play_button, pendingIntent);
		views.setOnClickPendingIntent(R.id.noti_idle_play, pendingIntent);		


		serviceIntent.setAction("SERVICE_NOTI_REC_BUTTON");
		pendingIntent = PendingIntent.getService(this, 0, serviceIntent, 0);
		views.setOnClickPendingIntent(R.id.noti_rec_button, pendingIntent);
		views.setOnClickPendingIntent(R.id.noti_idle_rec, pendingIntent);


		serviceIntent.setAction("SERVICE_NOTI_STOP_BUTTON");
		pendingIntent = PendingIntent.getService(this, 0, serviceIntent, 0);
		views.setOnClickPendingIntent(R.id.noti_stop_button, pendingIntent);

		serviceIntent.setAction("SERVICE_NOTI_PAUSE_BUTTON");
		pendingIntent = PendingIntent.getService(this, 0, serviceIntent, 0);
		views.setOnClickPendingIntent(R.id.noti_pause_button, pendingIntent);

		serviceIntent.setAction("SERVICE_NOTI_CLOSE_BUTTON");
		pendingIntent = PendingIntent.getService(this, 0, serviceIntent, 0);
		views.setOnClickPendingIntent(R.id.noti_close_button, pendingIntent);
	}


	// mode: 1 recording, 2 record paused, 3 idle, 4 playing, 5 play paused
    public void notificationModeChanges(int mode) {
    	
    	// The mode is stored even while not in foreground so later redraws reuse it. Each case
    	// sets the state icon, label and visible buttons, then posts the notification: recording
    	// shows stop, pause and cancel; playing shows stop and pause; record pause shows record,
    	// stop and cancel; play pause shows play and stop. A NullPointerException inside a case is
    	// logged and the update skipped.
    	mNotificationMode = mode;

    	if (mNotificationTimerOn == false) {
    		log("notificationModeChanges : mode = " + mode);
    	} else {
			// The status bar icon is written straight into the notification so it follows the
			// mode.
			mNotification.icon = getIndercatorIcon(mode);

    		switch (mode) {
    		case VRConst.SERVICE_NOTI_RECORDING:
    			try {
					notiRemoteView.setViewVisibility(R.id.noti_state_idle, View.GONE);
					notiRemoteView.setViewVisibility(R.id.noti_state_run,  View.VISIBLE);				
					notiRemoteView.setViewVisibility(R.id.noti_state_layout,  View.VISIBLE);
					notiRemoteView.setImageViewResource(R.id.noti_state_icon, R.drawable.icon_list_record);
					notiRemoteView.setTextColor(R.id.noti_text_message, -1767154);			
					notiRemoteView.setTextViewText(R.id.noti_text_message, getText(R.string.record));			
					notiRemoteView.setViewVisibility(R.id.noti_stop_button,  View.VISIBLE);
					notiRemoteView.setViewVisibility(R.id.noti_line1,  View.GONE);
					notiRemoteView.setViewVisibility(R.id.noti_play_button,  View.GONE);				
					notiRemoteView.setViewVisibility(R.id.noti_line2,  View.VISIBLE);
					notiRemoteView.setViewVisibility(R.id.noti_rec_button,  View.GONE);
					notiRemoteView.setViewVisibility(R.id.noti_pause_button,  View.VISIBLE);
					notiRemoteView.setViewVisibility(R.id.noti_line3,  View.VISIBLE);
					notiRemoteView.setViewVisibility(R.id.noti_cancel_button,  View.VISIBLE);
					mNotiMgr.notify(R.layout.notification_layout, mNotification);	
    			} catch (NullPointerException e) {
    				e.printStackTrace();
    			}
    			break;

    		case VRConst.SERVICE_NOTI_PLAYING:
    			try {
	    			notiRemoteView.setViewVisibility(R.id.noti_state_idle, View.GONE);
					notiRemoteView.setViewVisibility(R.id.noti_state_run,  View.VISIBLE);				
					notiRemoteView.setViewVisibility(R.id.noti_state_layout,  View.VISIBLE);
					notiRemoteView.setImageViewResource(R.id.noti_state_icon, R.drawable.icon_list_play);
					notiRemoteView.setTextColor(R.id.noti_text_message, -4276546);
					notiRemoteView.setTextViewText(R.id.noti_text_message, getText(R.string.play));	
					notiRemoteView.setViewVisibility(R.id.noti_stop_button,  View.VISIBLE);
					notiRemoteView.setViewVisibility(R.id.noti_line1,  View.GONE);
					notiRemoteView.setViewVisibility(R.id.noti_play_button,  View.GONE);				
					notiRemoteView.setViewVisibility(R.id.noti_line2,  View.VISIBLE);
					notiRemoteView.setViewVisibility(R.id.noti_rec_button,  View.GONE);
					notiRemoteView.setViewVisibility(R.id.noti_pause_button,  View.VISIBLE);
					notiRemoteView.setViewVisibility(R.id.noti_line3,  View.GONE);
					notiRemoteView.setViewVisibility(R.id.noti_cancel_button,  View.GONE);
					mNotiMgr.notify(R.layout.notification_layout, mNotification);
    			} catch (NullPointerException e) {
    				e.printStackTrace();
    			}
    			break;

    		case VRConst.SERVICE_NOTI_RECORD_PAUSE:
    			try {
					notiRemoteView.setViewVisibility(R.id.noti_state_idle, View.GONE);
					notiRemoteView.setViewVisibility(R.id.noti_state_run,  View.VISIBLE);				
					notiRemoteView.setViewVisibility(R.id.noti_state_layout,  View.VISIBLE);
					notiRemoteView.setImageViewResource(R.id.noti_state_icon, R.drawable.icon_list_pause);
					notiRemoteView.setTextColor(R.id.noti_text_message, -4276546);		
					notiRemoteView.setTextViewText(R.id.noti_text_message, getText(R.string.pause));	
					// Paused states write the frozen mTimer because no timer task is running to
					// refresh it.
					notiRemoteView.setTextViewText(R.id.noti_text_timer, VRUtil.durationToStringS((int) mTimer));
					notiRemoteView.setViewVisibility(R.id.noti_stop_button,  View.VISIBLE);
					notiRemoteView.setViewVisibility(R.id.noti_line1,  View.GONE);
					notiRemoteView.setViewVisibility(R.id.noti_play_button,  View.GONE);			
					notiRemoteView.setViewVisibility(R.id.noti_line2,  View.VISIBLE);
					notiRemoteView.setViewVisibility(R.id.noti_rec_button,  View.VISIBLE);
					notiRemoteView.setViewVisibility(R.id.noti_pause_button,  View.GONE);
					notiRemoteView.setViewVisibility(R.id.noti_line3,  View.VISIBLE);
					notiRemoteView.setViewVisibility(R.id.noti_cancel_button,  View.VISIBLE);				 
					mNotiMgr.notify(R.layout.notification_layout, mNotification);
    			} catch (NullPointerException e) {
    				e.printStackTrace();
    			}
    			break;

    		case VRConst.SERVICE_NOTI_PLAY_PAUSE:
    			try {
					notiRemoteView.setViewVisibility(R.id.noti_state_idle, View.GONE);
					notiRemoteView.setViewVisibility(R.id.noti_state_run,  View.VISIBLE);				
					notiRemoteView.setViewVisibility(R.id.noti_state_layout,  View.VISIBLE);
					notiRemoteView.setImageViewResource(R.id.noti_state_icon, R.drawable.icon_list_pause);
					notiRemoteView.setTextColor(R.id.noti_text_message, -4276546);		
					notiRemoteView.setTextViewText(R.id.noti_text_message, getText(R.string.pause));	
					notiRemoteView.setTextViewText(R.id.noti_text_timer, VRUtil.durationToStringS((int) mTimer));
					notiRemoteView.setViewVisibility(R.id.noti_stop_button,  View.VISIBLE);
					notiRemoteView.setViewVisibility(R.id.noti_line1,  View.VISIBLE);
					notiRemoteView.setViewVisibility(R.id.noti_play_button,  View.VISIBLE);				
					notiRemoteView.setViewVisibility(R.id.noti_line2,  View.GONE);
					notiRemoteView.setViewVisibility(R.id.noti_rec_button,  View.GONE);
					notiRemoteView.setViewVisibility(R.id.noti_pause_button,  View.GONE);
					notiRemoteView.setViewVisibility(R.id.noti_line3,  View.GONE);
					notiRemoteView.setViewVisibility(R.id.noti_cancel_button,  View.GONE);
					mNotiMgr.notify(R.layout.notification_layout, mNotification);	
    			} catch (NullPointerException e) {
    				e.printStackTrace();
    			}
    			break;

    		case VRConst.SERVICE_NOTI_IDLE:

				// Going idle in recorder mode closes an open cancel popup, since there is no
				// longer a take to cancel.
				if (mControlMode == VRConst.SERVICE_CONTROL_RECORDER &&
						isCancelPopupActivityRunning() == true) {
					Intent i = new Intent("com.almero.app.voicerecorder.finishCancelPopup");
					sendBroadcast(i);			  			 	 
				}

    			try {
					notiRemoteView.setViewVisibility(R.id.noti_state_idle, View.VISIBLE);
					notiRemoteView.setViewVisibility(R.id.noti_state_run,  View.GONE);
					notiRemoteView.setTextViewText(R.id.noti_text_timer, VRUtil.durationToStringS(0));			
					
					if (mControlMode == VRConst.SERVICE_CONTROL_RECORDER) {
						// A negative index means there is no recent recording; otherwise the
						// newest file is loaded into the player unit so the idle play button plays
						// it.
						int recentIndex = getRecentFileIndex();
						if (recentIndex >= 0)  {
							setPlayerUnit(getRecentPath());
						}
					}	
					mNotiMgr.notify(R.layout.notification_layout, mNotification);
    			} catch (NullPointerException e) {
    				e.printStackTrace();
    			}
    			break;

    		default:
    			// Unknown modes reset mNotificationMode to 0, which stops updateNotificationTIme
    			// from rebuilding the view.
    			mNotificationMode = 0;
    			Log.e("VRService", "invaild notificaiton mode");
    		}
    	}

		return;
    }

    /**
     * Does nothing when the mode is unchanged. Entering recorder mode stops and releases the
     * player; entering player mode drops the recording state and releases the recorder unit's
     * recorder and player. Both clear timing and persist the new mode through VRUtil.
     */
    public void serviceModeChange(int mode) {
		log("serviceModeChange : mode = " + mode + ", mControlMode = " + mControlMode);
    	if (mode != mControlMode) {
    		if (mode == VRConst.SERVICE_CONTROL_RECORDER) {
    			
    			if (mPlayerState != VRConst.NONESTATE) {
	    			voiceStop();
    			} 

    			mPlayerState = VRConst.NONESTATE;
    			mPlayerUnit.release();
    		} else {		    			
    			mRecordingState = VRConst.NONESTATE;    			
    			mRecorderUnit.releaseRecorder();
    			mRecorderUnit.releasePlayer();
    		}
			mTimer = 0L;
			mPausedTime =0L;
			mRecentStartTime = 0L;
			mControlMode = mode;
			VRUtil.setServiceMode(this, mControlMode);
    	}

    	return;
    }   


    /**
     * Maps a notification mode to its status bar icon; both pause modes share one icon and unknown
     * modes get the idle icon.
     */
    public int getIndercatorIcon(int mode) {
    	int  icon =  R.drawable.stat_sys_voice_recorder_file_recording;

    	switch (mode) {		

    	case VRConst.SERVICE_NOTI_IDLE:
    		icon = R.drawable.stat_sys_voice_recorder_file_recording;
    		break;

    	case VRConst.SERVICE_NOTI_RECORDING:
    		icon = R.drawable.stat_sys_voice_recording;
    		break;

    	case VRConst.SERVICE_NOTI_PLAYING:
    		icon = R.drawable.stat_sys_voice_recorded_file_playing;
    		break;

    	case VRConst.SERVICE_NOTI_RECORD_PAUSE:
    	case VRConst.SERVICE_NOTI_PLAY_PAUSE:
    		icon = R.drawable.stat_sys_voice_recorded_file_pause;
    		break;

    	}
    	return icon;
    }

    /**
     * Redraws only in foreground with the screen on. With a known mode it starts from a fresh
     * RemoteViews, reapplies the mode and button intents and installs it, so the timer text isn't
     * added on top of every earlier tick's changes.
     */
    public void updateNotificationTIme(long TimeValue) {

    	if (mNotificationTimerOn == true && mScreenOnState == true) {
    		if (mNotificationMode > 0) {
    			notiRemoteView = new RemoteViews(this.getPackageName(), R.layout.notification_layout);
    			notificationModeChanges(mNotificationMode);
    			setNotificationButtonListener(getApplicationContext(), notiRemoteView);
    			mNotification.contentView = notiRemoteView;
    		}

    		mNotification.contentView.setTextViewText(R.id.noti_text_timer, VRUtil.durationToStringS((int) TimeValue));			
    		mNotiMgr.notify(NOTIFICATION_ID, mNotification);
    	}

    }

    /**
     * Unregisters the screen receiver and cancels StopTask only if foreground was on, then drops
     * the notification; the timer tasks keep running at the 100 ms gap.
     */
    public void endForeground() {

		log("endForeground : mNotificationTimerOn = " + mNotificationTimerOn);
		if (mNotificationTimerOn == true) {
			HandlerStopTask.removeCallbacks(StopTask);
			log("endForeground : unregisterReceiver");
			unregisterReceiver(ScreenOnOffReceiver);
		}

    	mNotificationTimerOn = false;
    	TIMERCB_GAP = ACTIVITY_TIMERCB_GAP;
    	stopForeground(true);
    }

    public boolean isBackGroundMode() {
		log("isBackGroundMode = " + mNotificationTimerOn);
    	return mNotificationTimerOn;
    }

    public int getControlMode() {
    	return mControlMode;
    }

    public void  setTimerValue(long mTimer) {
    	this.mTimer = mTimer;
    	return;
    }

    /**
     * True from the moment a timer task detects the end of a take until it is finished or stopped.
     */
    public boolean getStopFlag() {
    	return mStopFlag;
    }

    public long getTimerValue() {
    	return mTimer;
    }

    public  int getRecordingState() {
    	return mRecordingState;
    }

    public  int getPlayerState() {
    	return mPlayerState;
    }

    /**
     * These three delegate to the recorder unit; a negative getRecentFileIndex means no recent
     * file, as the idle notification case checks.
     */
    public String getRecentPath() {
    	return mRecorderUnit.getRecentPath();
    }

    public Uri getRecentFileUri() {
    	return mRecorderUnit.getRecentFileUri();
    }

    public int getRecentFileIndex() {
    	return mRecorderUnit.getRecentFileIndex();
    }

    /*
	 * record unit.
	 */
    public void createRecordUnit() {
    	mRecorderUnit = new RecorderUnit(this);
    	return;
    }

    /**
     * Checks run in order: low battery refuses; a configured but missing external card reloads the
     * save location config with a toast and carries on; free space below 10 refuses; otherwise
     * focus is requested and the unit started. A start time of 0 or less releases focus and toasts
     * only for -1. On success the timer loop starts at once, StopTask too when in foreground, and
     * the LED if valid.
     */
    public  boolean startRecording(int maxDuration) {

    	boolean  returnValue = false;

		if (VRUtil.getBatteryLevel() <= VRConst.LOWBATTERY_VALUE_5) {			
			log("startRecording : low battery");
			
			if (mNotificationTimerOn == true)  {
				mStatusBarManager.collapsePanels();		
			}
			
			VRUtil.showToast(getApplicationContext(), getString(R.string.battery_low_run));
		} else {
			if ( VRUtil.getStorageLocationConfig(getBaseContext()).equals("1") && !VRUtil.checkExternalSDCard() ) {
				VRUtil.loadSaveLocationConfig(getBaseContext());
				VRUtil.showToast(getBaseContext(), getString(R.string.unmounted_sdcard));
			}

			if ( VRUtil.getFreeSpace() < 10L) {
				log("startRecording : low memory");
				
				if (mNotificationTimerOn == true)  {
					mStatusBarManager.collapsePanels();		
				}
				
				VRUtil.showToast(getApplicationContext(), getString(R.string.Toast_FullMemory));
			} else {
				mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
				mRecentStartTime = mRecorderUnit.startRecording(maxDuration);

				if (mRecentStartTime <= 0L) {		

					log("startRecording : recording fail");

					mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
					if (mRecentStartTime == -1L) {

						if (mNotificationTimerOn == true) {
							mStatusBarManager.collapsePanels();		
						}

						VRUtil.showToast(getApplicationContext(), getString(R.string.recording_start_fail));
					}
				} else {
					mRecordingState = VRConst.RECORDSTATE;
					mHandlerTimer.postDelayed(RecorderTimerTask, 0);

					if (mNotificationTimerOn == true) {
						HandlerStopTask.postDelayed(StopTask, 0);		
					}

					VRUtil.setRecInfoState(getBaseContext(), VRConst.RECORDSTATE);
					returnValue = true;
					
					if (VRUtil.USE_RECORDER_LED) {
						if(SkyLightVRPattern.getSkyLightValid(getBaseContext()) == true) {
							VRUtil.startLED(getBaseContext()) ;
						}
					}	
				}
			}
		}

	    return returnValue;
    }

    public int getAmplitude() {
    	return mRecorderUnit.getAmplitude();
    }

    /**
     * Freezes mTimer at the unit's paused time and stops both loops; mPausedTime is kept so the
     * next startRecording resumes counting from it. Returns that paused time.
     */
    public long pauseRecord() {
    	VRUtil.stopLED();
    	mRecorderUnit.pauseRecord();
		mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
        mPausedTime = mRecorderUnit.getPausedTime();

		mTimer = mPausedTime;
		mRecordingState = VRConst.PAUSESTATE;
		mHandlerTimer.removeCallbacks(RecorderTimerTask);
		if (mNotificationTimerOn == true) {
			HandlerStopTask.removeCallbacks(StopTask);
		}

		VRUtil.setRecInfoState(getBaseContext(), VRConst.PAUSESTATE);

		return mPausedTime;
    }

    /**
     * Passing true means the recorder is running, so audio focus is abandoned here; from pause it
     * was already released. Clears all timing and the stop flag and returns the unit's result.
     */
    public  boolean finishRecording(boolean isRecording) {
    	log("finishRecording : isRecording = " + isRecording);
		
    	VRUtil.stopLED();
    	boolean result =  mRecorderUnit.finishRecording(isRecording);

    	if (isRecording == true) {
			mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
    	}

		mRecordingState = VRConst.NONESTATE;
		mHandlerTimer.removeCallbacks(RecorderTimerTask);

		if (mNotificationTimerOn == true) {
			HandlerStopTask.removeCallbacks(StopTask);
		}

		mTimer = 0L;
		mPausedTime =0L;
		mRecentStartTime = 0L;
		mStopFlag = false;
		VRUtil.setRecInfoState(getBaseContext(), VRConst.NONESTATE);
		return result;
    }

    /**
     * Discards the take; focus is abandoned only when actually recording, because pauseRecord
     * already released it otherwise. Clears the same state as finishRecording.
     */
    public void cancelRecording() {
		log("cancelRecording");
		
    	VRUtil.stopLED();
    	mRecorderUnit.cancelRecording();

		if (mRecordingState == VRConst.RECORDSTATE) {
			mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
		}

		mRecordingState = VRConst.NONESTATE;    			
		mHandlerTimer.removeCallbacks(RecorderTimerTask);

		if (mNotificationTimerOn == true) {
			HandlerStopTask.removeCallbacks(StopTask);
		}
		
    	VRUtil.stopLED();

		mTimer = 0L;
		mPausedTime =0L;
		mRecentStartTime = 0L;
		mStopFlag = false;
		
		VRUtil.setRecInfoState(getBaseContext(), VRConst.NONESTATE);
		log("cancelRecording -- end");
    }


    public void recordUnitRelease() {
		mRecorderUnit.onClose();
		return;
    }

    /*
	 * player unit
	 */

    public void createPlayerUnit() {
		log("createPlayerUnit");
		mPlayerUnit = new PlayerUnit(getApplicationContext());
		return;
    }

    /**
     * Creates the unit if needed, stops any playback, resets and loads the file. A failed load
     * clears the path and timer and returns false; success stores the path and duration.
     * mPlayerState is not changed here.
     */
    public boolean setPlayerUnit(String filePath) {

    	log("setPlayerUnit");
    
    	if (mPlayerUnit == null) {
    		createPlayerUnit();
    	} else {
    		if (mPlayerUnit.isPlaying()) {
    			mPlayerUnit.stop();
    		}		
    	}
    	
    	boolean isResult = true;
    	
    	mPlayerUnit.reset();

	    if (!mPlayerUnit.loadMedia(filePath)) {

			log("setPlayerUnit :" + filePath + " : load fail!!");
	
			mTimer = 0L;
			mCurrentPlayfilePath = null;
			isResult = false;
	    }  
	    else {
		    mCurrentPlayfilePath = filePath;
            mDuration = mPlayerUnit.getDuration();
	    	mTimer = 0L;
	    }
	    return isResult;
   	}

    public String getCurrentPlayfilePath() {
    	return mCurrentPlayfilePath;
    }

    public void setCurrentPlayfilePath(String filePath) {
    	mCurrentPlayfilePath = filePath;
    	return;
    }


    /**
     * The stored duration narrowed to int.
     */
    public int getFileTime() {
    	return (int)mDuration;
    }

    /**
     * Passes the position to the unit's start time.
     */
    public void voiceSeekTo(int duration) {
    	mPlayerUnit.setStartTime(duration);
    	return;
    }


    public boolean isLoadingComplete() {
    	return mPlayerUnit.isLoadingComplete();
    }

    /**
     * Focus is requested before play and the player loop starts immediately; StopTask is started
     * only in foreground.
     */
    public void voicePlay() {

    	log("voicePlay");
    	
    	mAudioManager.requestAudioFocus(mAudioFocusChangeListener, 
            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

    	mPlayerUnit.play();

    	mPlayerState = VRConst.PLAYSTATE;
    	mHandlerTimer.postDelayed(PlayerTimerTask, 0);

    	if (mNotificationTimerOn == true) {    		
    		HandlerStopTask.postDelayed(StopTask, 0);		
    	}

    	VRUtil.setPlayInfoState(getBaseContext(), VRConst.PLAYSTATE);
    	return;
    }

	/**
	 * Stops both loops and releases focus; the player unit keeps its position for the next
	 * voicePlay.
	 */
	public void voicePause() {
		mPlayerUnit.pause();

		mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);				
		mPlayerState = VRConst.PAUSESTATE;
		mHandlerTimer.removeCallbacks(PlayerTimerTask);
		if (mNotificationTimerOn == true) {
			HandlerStopTask.removeCallbacks(StopTask);
		}
		VRUtil.setPlayInfoState(getBaseContext(), VRConst.PAUSESTATE);
		return;
	}

	/**
	 * Stops the unit only when something is loaded and active, and releases focus only from
	 * PLAYSTATE; the resets below run every time, so repeated calls are harmless.
	 */
	public void voiceStop() {

		log("voiceStop");
		if (mPlayerState != VRConst.NONESTATE) {
			
			mPlayerUnit.stop();
			if (mPlayerState == VRConst.PLAYSTATE) {
				mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
			}
		}

				
		mPlayerState = VRConst.NONESTATE;
		mHandlerTimer.removeCallbacks(PlayerTimerTask);
		if (mNotificationTimerOn == true) {
			HandlerStopTask.removeCallbacks(StopTask);
		}
		
		mTimer = 0L;
		mStopFlag = false;
		VRUtil.setPlayInfoState(getBaseContext(), VRConst.NONESTATE);
	}

	/**
	 * Releases the player unit and clears the timer; nothing reloads it here.
	 */
	public void playUnitRelease() {
		
		mPlayerUnit.release();
		mTimer = 0L;
		return;
	}


	/**
	 * Screen on/off broadcasts reach only receivers registered at runtime, so this is done in code
	 * each time setForeground runs.
	 */
	public void registerScreenOnOffReceive() {

		log("registerScreenOnOffReceive");

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);  
		registerReceiver(ScreenOnOffReceiver, filter);
		return;
	}

	/**
	 * Battery changed is sticky, so registering delivers the current level at once and a low
	 * battery can stop recording immediately.
	 */
	public void registerExceptionReceive() {

		log("registerExceptionReceive");

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.android.deskclock.ALARM_ALERT");
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction("android.intent.action.ACTION_SHUTDOWN");
		filter.addAction("com.almero.app.voicerecorder.HANDLE_EXCEPTION");
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(ExceptionReceiver, filter);
		return;
	}

	/**
	 * Eject intents carry a file URI; without the file scheme the filter would not match intents
	 * that have data.
	 */
	public void registerSDCardExceptionReceive() {

		log("registerSDCardExceptionReceive");

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addDataScheme("file");
		registerReceiver(SDCardExceptionReceiver, filter);
		return;
	}

	/**
	 * Stops the current take with the panel collapsed, then ends the service.
	 */
	public void killVoiceRecorderService() {

		pressNotificationStopButton(mControlMode, true);
		stopSelf();
	}

	/**
	 * Recorder mode discards an active take and resets the storage location config to "0"; player
	 * mode stops an active playback. The activity is told by broadcast only when the notification
	 * is not shown; in foreground the notification is removed and the service stops itself.
	 */
	public void handleSDcardException() {

		log("handleSDcardException");
		if(mControlMode == VRConst.SERVICE_CONTROL_RECORDER) {
			if (mRecordingState != VRConst.NONESTATE)  {
				cancelRecording();
				VRUtil.setStorageLocationConfig(getBaseContext(), "0");
				VRUtil.showToast(getApplicationContext(), getString(R.string.record_failed));

				if (mNotificationTimerOn == false) {
					Intent i = new Intent ("com.almero.app.voicerecorder.HANDLE_EXCEPTION_RECORDER");
					sendBroadcast(i);
				}
			} else {
				VRUtil.showToast(getApplicationContext(), getString(R.string.sdcard_error));
			}
		} else {
			
			log("handleSDcardException : mPlayerState=" + mPlayerState);
			
			if (mPlayerState != VRConst.NONESTATE) {
				voiceStop();

				if (mNotificationTimerOn == false) {
					Intent i = new Intent ("com.almero.app.voicerecorder.HANDLE_EXCEPTION_PLAY_STOP");
					sendBroadcast(i);
				}				
			}

			VRUtil.showToast(getApplicationContext(), getString(R.string.sdcard_error));
		}
		
		notificationModeChanges(VRConst.SERVICE_NOTI_IDLE);
		 
		if (mNotificationTimerOn == true) {
       		 	mStatusBarManager.collapsePanels();
	    		mNotiMgr.cancel(R.layout.notification_layout);
	    		stopSelf();
	    } 
		return;
	}

	/**
	 * Recording is stopped (saved, or cancelled if under one second) only outside a call; during a
	 * call nothing happens in recorder mode. Active playback is paused with wasPlaying set, so
	 * regaining focus resumes it, and the broadcast carries the cause when one is given.
	 */
	public void handleException(String actionFilter) {

		log("handleException");

		wasPlaying = false;
		if( !VRUtil.isCallState(getApplicationContext()) 
				&& mControlMode == VRConst.SERVICE_CONTROL_RECORDER && mRecordingState != VRConst.NONESTATE) {
			pressNotificationStopButton(mControlMode, true);		

			Intent i = new Intent ("com.almero.app.voicerecorder.HANDLE_EXCEPTION_RECORDER");
			sendBroadcast(i);
		} else if (mControlMode  == VRConst.SERVICE_CONTROL_PLAYER && mPlayerState == VRConst.PLAYSTATE) {
			wasPlaying = true;
			pressNotificationPauseButton(mControlMode);

			Intent i = new Intent ("com.almero.app.voicerecorder.HANDLE_EXCEPTION_PLAY_PAUSE");
			if (actionFilter != null) {
				i.putExtra("EXCEPTIONCAUSE", actionFilter);
			}
			sendBroadcast(i);
		}
	}

	/**
	 * Blocks only when both the main and alarm switches are on; the always setting blocks
	 * outright. Otherwise today's start and stop times (defaults 1:00 and 5:00) are compared with
	 * now, keeping the current seconds. Example: start 23:00, stop 6:00 wraps midnight, so 02:00
	 * is blocked and 12:00 is not; with defaults, 03:30 is blocked.
	 */
	private boolean isAlarmBlocked() {

		if( isBlockMain(this) && isAlarmBlock(this) ) {

			// if alarm setting is always, then block alarm function
			if (isReservation(this)) {
				return true;
			}

			Calendar c = Calendar.getInstance();

			long currentTime = c.getTimeInMillis();

			int blk_strt_h = getTime(this, "blk_strt_h", "1");
			int blk_strt_m = getTime(this, "blk_strt_m", "0");

			int blk_stop_h = getTime(this, "blk_stop_h", "5");
			int blk_stop_m = getTime(this, "blk_stop_m", "0");

			// set time of beginning 
			c.set(Calendar.HOUR_OF_DAY, blk_strt_h);
			c.set(Calendar.MINUTE, blk_strt_m);		
			long strtTime = c.getTimeInMillis();

			// set time of ending 
			c.set(Calendar.HOUR_OF_DAY, blk_stop_h);
			c.set(Calendar.MINUTE, blk_stop_m);		
			long stopTime = c.getTimeInMillis();

			// range wraps past midnight: blocked unless STOP <= CURRENT <= START
			if (strtTime >= stopTime && (stopTime > currentTime || currentTime > strtTime)) {
				return true;
			}

			// START <= CURRENT <= STOP
			if (strtTime < stopTime && strtTime <= currentTime && currentTime <= stopTime) {
				return true;
			}
		}

		return false;
	}

	
	/**
	 * Row names in the settings provider read by the block checks.
	 */
	private final static String Block_Noti_KeyName = "blk_al";
	private final static String Block_Noti_ConditionAlarmNotiKeyName = "blk_alm_n_timer";
	private final static String Block_Noti_ConditionReservation = "blk_resv_always";
	/**
	 * Any failure, such as a null cursor or an empty one where getString throws, inserts the
	 * default row with "1" and uses it. Any stored value other than "0" counts as on.
	 */
	boolean isBlockMain(Context context) {

		String result 	= null;
		String[] proj 	= new String[] {KEY_NAME, KEY_VALUE };
		String where 	= KEY_NAME + "= '" + Block_Noti_KeyName + "'";
		ContentResolver cr = context.getContentResolver();
		Cursor c = null;		

		try {
			c = cr.query(SKYSETTING_CONTENT_URI, proj, where, null, null);
			c.moveToFirst();
			result = c.getString(c.getColumnIndexOrThrow(KEY_VALUE));
		} catch (Exception e) {
			e.printStackTrace();
			ContentValues  cv = new ContentValues ();
			cv.put(KEY_NAME,  Block_Noti_KeyName);
			cv.put(KEY_VALUE, "1");  // default : on
			cv.put(KEY_ISPROP, Boolean.toString(true));
			cr.insert(SKYSETTING_CONTENT_URI, cv);
			result = "1";
		} finally {
			if (c != null) {
				if (!c.isClosed()) {
					c.close();
				}
			}
		}

		return result.equals("0") ? false : true;
	}

	/**
	 * Same lookup as isBlockMain, but a missing row is created with "0", so it defaults to off.
	 */
	boolean isAlarmBlock(Context context) {
		String result 	= null;
		String[] proj 	= new String[] {KEY_NAME, KEY_VALUE };
		String where 	= KEY_NAME + "= '" +  Block_Noti_ConditionAlarmNotiKeyName+ "'";
		ContentResolver cr = context.getContentResolver();
		Cursor c = null;		

		try {
			c = cr.query(SKYSETTING_CONTENT_URI, proj, where, null, null);
			c.moveToFirst();
			result = c.getString(c.getColumnIndexOrThrow(KEY_VALUE));
		} catch (Exception e) {
			e.printStackTrace();
			ContentValues  cv = new ContentValues ();
			cv.put(KEY_NAME,  Block_Noti_ConditionAlarmNotiKeyName);
			cv.put(KEY_VALUE, "0");  // default : off
			cv.put(KEY_ISPROP, Boolean.toString(true));
			cr.insert(SKYSETTING_CONTENT_URI, cv);
			result = "0";
		} finally {
			if (c != null) {
				if (!c.isClosed()) {
					c.close();
				}
			}
		}

		return result.equals("0") ? false : true;	

	}

	/**
	 * Same lookup with default "0"; when on, isAlarmBlocked blocks at any time of day.
	 */
	boolean isReservation(Context context) {
		String result 	= null;
		String[] proj 	= new String[] {KEY_NAME, KEY_VALUE };
		String where 	= KEY_NAME + "= '" + Block_Noti_ConditionReservation + "'";
		ContentResolver cr = context.getContentResolver();
		Cursor c = null;		

		try {
			c = cr.query(SKYSETTING_CONTENT_URI, proj, where, null, null);
			c.moveToFirst();
			result = c.getString(c.getColumnIndexOrThrow(KEY_VALUE));
		} catch (Exception e) {
			e.printStackTrace();
			ContentValues  cv = new ContentValues ();
			cv.put(KEY_NAME,  Block_Noti_ConditionReservation);
			cv.put(KEY_VALUE, "0");  // default : off
			cv.put(KEY_ISPROP, Boolean.toString(true));
			cr.insert(SKYSETTING_CONTENT_URI, cv);
			result = "0";
		} finally {
			if (c != null) {
				if (!c.isClosed()) {
					c.close();
				}
			}
		}

		return result.equals("0") ? false : true;

	}

	/**
	 * Reads the key, inserting the caller's default when the lookup fails. Integer.parseInt runs
	 * outside the try, so a non-numeric stored value throws NumberFormatException to the caller.
	 */
	public int getTime(Context context, String keyName, String defValue)  {
		String result 	= null;
		String[] proj 	= new String[] {KEY_NAME, KEY_VALUE };
		String where 	= KEY_NAME + "= '" + keyName + "'";
		ContentResolver cr = context.getContentResolver();
		Cursor c = null;		

		try {
			c = cr.query(SKYSETTING_CONTENT_URI, proj, where, null, null);
			c.moveToFirst();
			result = c.getString(c.getColumnIndexOrThrow(KEY_VALUE));
		} catch (Exception e) {
			e.printStackTrace();
			ContentValues  cv = new ContentValues ();
			cv.put(KEY_NAME,  keyName);
			cv.put(KEY_VALUE, defValue);  // default value
			cv.put(KEY_ISPROP, Boolean.toString(true));
			cr.insert(SKYSETTING_CONTENT_URI, cv);
			result = defValue;
		} finally {
			if (c != null) {
				if (!c.isClosed()) {
					c.close();
				}
			}
		}

		return Integer.parseInt(result);		
	}

	/**
	 * Writes at info level under a fixed tag, unlike the receivers, which log under "VRService".
	 */
	private void log (String msg) {
		String TAG = "VoiceRecorder : VRService";
		Log.i(TAG, msg);
	}	
}
