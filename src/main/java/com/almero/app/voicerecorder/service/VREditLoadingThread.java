/*
 * Loads one recording into the service's player on a background thread and reports progress to the
 * caller's Handler. run asks the service binder to load the path, then polls isLoadingComplete,
 * posting one LOADING_PROGRESS_UPDATE per poll and then LOADING_PROGRESS_DISMISS. A failed load
 * posts LOADING_PROGRESS_CANCEL instead. Each message is sent from a Runnable posted to the
 * handler, so a null check made on the handler's own thread lets parentDestroyed stop delivery.
 */
package com.almero.app.voicerecorder.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.almero.app.voicerecorder.util.VRConst;
import com.almero.app.voicerecorder.util.VRUtil;

public class VREditLoadingThread extends Thread
{
    private String mSelectedItemPath;
    /**
     * Cleared by parentDestroyed from another thread; run and each posted runnable check it before
     * use.
     */
    private Handler  handler;

    public VREditLoadingThread( Context context, String selectedVoiceItem, Handler listener)
    {
        mSelectedItemPath = selectedVoiceItem;
        handler = listener;
    }
    
    /**
     * After this, run() posts nothing more, and runnables already posted send nothing.
     */
    public void parentDestroyed()
    {
        handler = null;
    }
        
    public void run()
    {
        log("thread_run");        
        if( VRUtil.getVRServiceBinder().setPlayerUnit( mSelectedItemPath ))
        {
            // The loop has no delay, so the number of UPDATE messages depends on how many times it
            // polls before loading completes.
            while(!VRUtil.getVRServiceBinder().isLoadingComplete())
            {
                log("Load Media is going");
                if( handler != null )
                {
                    handler.post(new Runnable() {
                        public void run() {
                            // Checked again here because parentDestroyed may have run between
                            // posting and running.
                            if( handler == null ) return;
                            Message msg = handler.obtainMessage();
                            msg.what = VRConst.LOADING_PROGRESS_UPDATE;   // loading
                            msg.sendToTarget();                        
                        }
                    });
                }
            }
            log("Load Media is completed");
            if( handler != null )
            {
                handler.post(new Runnable() {
                    public void run() {
                        if( handler == null ) return;
                        Message msg = handler.obtainMessage();
                        msg.what = VRConst.LOADING_PROGRESS_DISMISS;   // complete
                        msg.sendToTarget();                        
                    }
                });
            }            
        }
        else
        {
            log("Load Media is failed");
            if( handler != null )
            {
                handler.post(new Runnable() {
                    public void run() {
                        if( handler == null ) return;
                        Message msg = handler.obtainMessage();
                        msg.what = VRConst.LOADING_PROGRESS_CANCEL;   // failed
                        msg.sendToTarget();                        
                    }
                });
            }
        }        
    }
    
    
    private void log(String msg)
    {
        final String TAG = "VoiceRecorder : EditLoadingThread";
        Log.i(TAG, msg);
    }
    
}
