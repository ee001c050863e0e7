/*
 * Shows a yes/no dialog asking whether to cancel the current recording, over an otherwise empty
 * screen. Confirming cancels the recording through the service binder from VRUtil, sets the
 * notification to idle, shows a toast and brings RecorderActivity forward. Any dismissal of the
 * dialog finishes this activity, unless onDestroy caused it, which onDestoryFlag marks. The dialog
 * can also be closed from outside by a "finishCancelPopup" broadcast, whose receiver lives from
 * onCreate to onDestroy, or by onPause when another activity has come to the top of the task.
 */
package com.almero.app.voicerecorder.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.almero.app.voicerecorder.R;
import com.almero.app.voicerecorder.util.VRConst;
import com.almero.app.voicerecorder.util.VRUtil;

public class CancelPopupActivity extends Activity {

    /**
     * Must equal this class's fully qualified name, since it is compared with the class name of
     * the foreground task's top activity.
     */
    private static final String CANCEL_POPUP_ACTIVITY = "com.almero.app.voicerecorder.activity.CancelPopupActivity";	
    private Dialog mCancelDialog = null;	
    /**
     * Set just before onDestroy dismisses the dialog, so the dismiss listener skips calling
     * finish() on an activity already being destroyed.
     */
    private boolean onDestoryFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate");

        // An empty layout keeps the dialog as the only visible content.
        LinearLayout linear = new LinearLayout(this);
        setContentView(linear);
        // Registered before the dialog exists; a broadcast arriving first finds mCancelDialog null
        // and does nothing.
        registerRemoteControlReceiver();
        onDestoryFlag = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setTitle(getString(R.string.Dialog_Cancel_Title))
        .setMessage(R.string.Dialog_Cancel_MSG)
        .setCancelable(true)
        .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
                // The dismiss above triggers the listener, which finishes this activity; the
                // recorder screen is then started in a new task, or reused by SINGLE_TOP if
                // already on top.
                VRUtil.getVRServiceBinder().cancelRecording();
                VRUtil.getVRServiceBinder().notificationModeChanges(VRConst.SERVICE_NOTI_IDLE);
                VRUtil.showToast(CancelPopupActivity.this, getString(R.string.record_canceled));
                Intent intent = new Intent(getBaseContext(), RecorderActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

            }
        })
        .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            // Does nothing itself; the dialog closes on any button, and the dismiss listener then
            // finishes the activity.
            public void onClick(DialogInterface dialog, int which){
            }
        }) ;
        mCancelDialog = builder.create();
        mCancelDialog.show();

        // Because the dialog is cancelable, a back press also ends here and finishes the activity.
        mCancelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only the onDestroy path sets the flag; it is reset so nothing else is skipped.
                if( onDestoryFlag == true ){
                    onDestoryFlag = false;
                }
                else {
                    finish();
                }
                // Cleared so later calls to dissmissPopup and onDestroy see no dialog to dismiss.
                mCancelDialog = null;
            }
        });


    }
    
    public void dissmissPopup() {
    	log("dissmissPopup");
    	// isShowing avoids dismissing an already closed dialog a second time.
    	if (mCancelDialog != null && mCancelDialog.isShowing()) {
    		mCancelDialog.dismiss();
    	}
    }
    
    private boolean isCancelPopupActivityRunning() {
    	boolean returnValue = false;
    	
    	Context context = this;
    	
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for just one task, the foreground one, and reads its top activity.
        ComponentName topActivity = am.getRunningTasks(1).get(0).topActivity;
        String topActivityName = topActivity.getClassName();
        
        if (CANCEL_POPUP_ACTIVITY.equals(topActivityName)) {
        	returnValue = true;
        }
        
        log("isCancelPopupActivityRunning : " + returnValue);
        return returnValue;       
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	log("onPause");
    	
		// If another activity now covers this one, closing the dialog lets the listener finish
		// this activity; otherwise the dialog stays up.
		if (!isCancelPopupActivityRunning()) {
			dissmissPopup();
		}
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    /////////////  Release Receiver when Activity is destroyed           //////////
    ////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onDestroy() {
        super.onDestroy();
        log("onDestroy");
		// A non-null dialog has not been dismissed yet, so it is closed here with the flag set
		// first.
		if(mCancelDialog != null) {
			onDestoryFlag = true;
			mCancelDialog.dismiss();
		}
        if(remoteControlReceiver != null){
            unregisterReceiver(remoteControlReceiver);
        }	
    }

    //////////////////////////////////////////////////////////////////////////////////
    ////////////////	To receive the command to close the popup     ////////////////
    /////////////////////////////////////////////////////////////////////////////////
    private final BroadcastReceiver remoteControlReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
			log("onReceive = " + intent.getAction());	
			// Any broadcast matching the filter closes the dialog; the intent's extras are not
			// read.
			dissmissPopup();
        }
    };
	private void registerRemoteControlReceiver(){
		log("registerRemoteControlReceiver");		
		IntentFilter commandFilter = new IntentFilter();
		commandFilter.addAction("com.almero.app.voicerecorder.finishCancelPopup");
		registerReceiver(remoteControlReceiver, commandFilter);
	}

	private void log(String msg){

		String TAG = "VoiceRecorder : CancelPopupActivity";
		if(VRConst.DEBUG){
			Log.i(TAG, msg);
		}
	}



}
