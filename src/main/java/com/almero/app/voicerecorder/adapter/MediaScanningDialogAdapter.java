/*
 * Shows a non-cancelable dialog that holds the media_scan text in the media_scanning_popup layout,
 * built once in the constructor. Its Cancel button finishes the host activity, and when that
 * activity is ListPlayerActivity it also switches the service to recorder mode. dismissDialog
 * hides the dialog but keeps it for reuse, while destoryDialog drops it; showDialog then rebuilds
 * it.
 */
package com.almero.app.voicerecorder.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.almero.app.voicerecorder.R;
import com.almero.app.voicerecorder.util.VRConst;
import com.almero.app.voicerecorder.util.VRUtil;

@SuppressWarnings("deprecation")
public class MediaScanningDialogAdapter {

    private Activity mActivity = null;
    private AlertDialog.Builder builder;
    private AlertDialog mLoadingDialog;
    private TextView mSpinnerTxt;
    
    public MediaScanningDialogAdapter(Activity activity){
        mActivity = activity;
        
        createDialog();
    }
    
    public void createDialog() {
        LayoutInflater mInflater;
        View customView_Spin;
  
        mInflater = mActivity.getLayoutInflater();
        customView_Spin = mInflater.inflate(R.layout.media_scanning_popup, null);

        mSpinnerTxt = (TextView)customView_Spin.findViewById(R.id.SpinnerTxt);
        mSpinnerTxt.setText(R.string.media_scan);

        builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.app_name);
        builder.setView(customView_Spin);
        builder.setPositiveButton(R.string.Cancel,
                new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int which) {
                // getLocalClassName is relative to the app package, which is why the comparison
                // uses "activity.ListPlayerActivity"; the service mode is set after finish has
                // been requested.
                mActivity.finish();

                if (mActivity.getLocalClassName().equals("activity.ListPlayerActivity")) {
                    VRUtil.setServiceMode(mActivity, VRConst.SERVICE_CONTROL_RECORDER);                    
                }
            }
        });
        
        mLoadingDialog = builder.create();
        // Not cancelable, so the back key and outside taps leave it open; only Cancel or the
        // dismiss methods close it.
        mLoadingDialog.setCancelable(false);
    }
    
    public void showDialog() {
        log("showDialog : mLoadingDialog = "+mLoadingDialog);
        // A dialog dropped by destoryDialog is rebuilt here, including a fresh inflated view.
        if (mLoadingDialog == null)
            createDialog();
        mLoadingDialog.show();
    }
    
    public void dismissDialog() {
        log("dismissDialog");
        if (mLoadingDialog != null)
            mLoadingDialog.dismiss();
    }
    
    public boolean isShowingDialog() {
        log("isShowingDialog");
        if (mLoadingDialog != null && mLoadingDialog.isShowing())
            return true;
        else
            return false;
    }
    
    public void destoryDialog() {
        log("destoryDialog");
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }
    
    private void log(String msg) {
        String TAG = "VoiceRecorder : MediaScanningDialogAdapter";
        // Every message, routine ones included, is logged at error level.
        Log.e(TAG, msg);
    }
}
