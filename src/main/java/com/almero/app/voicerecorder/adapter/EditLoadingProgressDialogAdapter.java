/*
 * Wraps an indeterminate progress dialog that cannot be cancelled, for an activity that must also
 * implement Callback. createDialog has to be called before setTitle or setMessage, which use the
 * dialog without a null check. showDialog and dismissDialog do nothing when no dialog exists.
 * dismissDialog also drops the dialog, so createDialog is needed again before the next show. The
 * inner handler forwards the loading cancel and dismiss messages to the activity's callback
 * methods.
 */
package com.almero.app.voicerecorder.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.almero.app.voicerecorder.util.VRConst;

public class EditLoadingProgressDialogAdapter {
    private final Callback mCallBack;
    private ProgressDialog mEditLoadingProgressDialog;
    private Activity mActivity = null;

    public EditLoadingProgressDialogAdapter(Activity activity) {
        mActivity= activity;
        // The activity must implement Callback; otherwise this cast throws ClassCastException.
        mCallBack = (Callback)activity;
    }

    public void createDialog() {
        log("createDialog");
        mEditLoadingProgressDialog = new ProgressDialog(mActivity);
        mEditLoadingProgressDialog.setIndeterminate(true);
        // Not cancelable, so Back and outside touches cannot close it; only dismissDialog does.
        mEditLoadingProgressDialog.setCancelable(false);
    }

    public void setTitle(String value) {
        mEditLoadingProgressDialog.setTitle(value);
    }

    public void setMessage(String value) {
        mEditLoadingProgressDialog.setMessage(value);
    }

    public boolean isShowDialog() {
        boolean result = false;
        if (mEditLoadingProgressDialog != null && mEditLoadingProgressDialog.isShowing() == true) {
            log("isShowDialog = true");
            result = true;
        } else {
            log("isShowDialog = false");
        }
        return result;
    }

    public void showDialog() {
        log("showDialog");
        if (mEditLoadingProgressDialog != null) {
            mEditLoadingProgressDialog.show();
        }
    }

    public void dismissDialog() {
        log("dismissDialog");
        if (mEditLoadingProgressDialog != null) {
            mEditLoadingProgressDialog.dismiss();
            // After this, showDialog does nothing until createDialog builds a new dialog.
            mEditLoadingProgressDialog = null;
        }
    }

    private void log(String msg) {
        String TAG = "VoiceRecorder : " + "EditLoadingProgressDialogAdapter";
        Log.i(TAG, msg);
    }

    /**
     * Created with no Looper argument, so messages are handled on the thread that builds it.
     * Message codes other than the two handled below are ignored.
     */
    public class EditLoadingProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            log("handleMessage :: msg = " + msg.what);

            switch (msg.what) {
                case VRConst.LOADING_PROGRESS_CANCEL:
                    mCallBack.makeEditToast();
                    break;
                case VRConst.LOADING_PROGRESS_DISMISS:
                    mCallBack.mCBStartEditVoiceDataActivity();
                    break;
            }
        }
    }

    public interface Callback {
        public void makeEditToast();
        public void mCBStartEditVoiceDataActivity();
    }
}
