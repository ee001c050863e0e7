/*
 * Wraps an indeterminate ProgressDialog for the host activity and defines a Handler that turns
 * three message codes into Callback calls. createDialog must run before setTitle or setMessage.
 * showDialog and dismissDialog do nothing once the dialog is gone. dismissDialog drops the dialog,
 * so the next use needs createDialog again. The host activity must implement Callback.
 */
package com.almero.app.voicerecorder.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.almero.app.voicerecorder.util.VRConst;

public class LoadingProgressDialogAdapter {

    private ProgressDialog mLoadingProgressDialog;
    private Activity mActivity = null;
    private final Callback mCallBack;
    
    public interface Callback {
        public void makeToast();
        public void mCBVoicePlayStart();
        public void setKeyLock(boolean bLock);
        public void startShowDialog();
    }
    
    public LoadingProgressDialogAdapter(Activity activity){
        mActivity = activity;
        // The cast throws ClassCastException unless the activity implements Callback.
        mCallBack = (Callback)activity;
    }
    
    public void createDialog() {
        log("createDialog");
        mLoadingProgressDialog = new ProgressDialog(mActivity); 
        mLoadingProgressDialog.setIndeterminate(true);
        // Because the dialog is not cancelable, the back key does not close it; only dismissDialog
        // does.
        mLoadingProgressDialog.setCancelable(false);
    }
    
    public void setTitle(String title) {
        // There is no null check here, so calling this before createDialog or after dismissDialog
        // throws NullPointerException.
        mLoadingProgressDialog.setTitle(title);
    }
    
    public void setMessage(String message) {
        mLoadingProgressDialog.setMessage(message);
    }
    
    public boolean isShowDialog() {
        boolean result = false;

        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
            log("isShowDialog = true");
            result = true;
        } else {
            result = false;
            log("isShowDialog = false");
        }
        
        return result;
    }
    
    public void showDialog() {
        log("showDialog");
        if (mLoadingProgressDialog != null) mLoadingProgressDialog.show();
    }
    
    public void dismissDialog() {
        log("dismissDialog");
        if (mLoadingProgressDialog != null) {
            mLoadingProgressDialog.dismiss();
            // Clearing the field makes isShowDialog return false until createDialog builds a new
            // dialog.
            mLoadingProgressDialog = null;
        }
    }

    private void log(String msg) {
        String TAG = "VoiceRecorder : LoadingProgressDialogAdapter";
        Log.i(TAG, msg);
    }
    
    /**
     * As an inner class, each handler uses its enclosing adapter's callback. CANCEL shows a toast
     * and unlocks keys, DISMISS starts playback through the callback, START asks the host to show
     * the dialog, and other codes are ignored.
     */
    public class LoadingProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            log("handleMessage :: msg = "+msg.what);
            switch (msg.what) {
                case VRConst.LOADING_PROGRESS_CANCEL: {
                    mCallBack.makeToast();
                    mCallBack.setKeyLock(false);
                    break;
                }

                case VRConst.LOADING_PROGRESS_DISMISS:
                    mCallBack.mCBVoicePlayStart();
                    break;
                    
                case VRConst.LOADING_PROGRESS_START:
                    mCallBack.startShowDialog();
                    break;    
                default:
                    break;
            }
        }
    }
}
