/*
 * Prepares a recording for playback on a background thread and reports to the caller's Handler.
 * run loads the file through the service binder only when the player is in VRConst.NONESTATE and
 * holds a different file; otherwise it goes straight to waiting. Before such a load, a file whose
 * VRUtil.mVoiceItemSize entry exceeds mShowPopupFileSize posts LOADING_PROGRESS_START. A failed
 * load posts LOADING_PROGRESS_CANCEL and stops, and completion posts LOADING_PROGRESS_DISMISS.
 * Messages are sent from posted runnables that recheck the handler, so parentDestroyed stops
 * delivery.
 */
package com.almero.app.voicerecorder.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.almero.app.voicerecorder.util.VRConst;
import com.almero.app.voicerecorder.util.VRUtil;

import java.io.File;

public class VRLoadingThread extends Thread
{
    /**
     * Threshold in the units of VRUtil.mVoiceItemSize; an entry of 250000000 posts START, one of
     * 200000000 does not.
     */
    private final int mShowPopupFileSize = 200000000;
    /**
     * Index into VRUtil.mVoiceItemSize; it must be in range whenever a load is needed, or run
     * throws.
     */
    private int mSelectedVoiceItemIdx;
    private String mSelectedItemPath;
    private Handler  handler;
    

    public VRLoadingThread( Context context, String selectedVoiceItem, int idx, Handler listener)
    {
        mSelectedItemPath = selectedVoiceItem;
        handler = listener;
        mSelectedVoiceItemIdx = idx;
    }
    
    /**
     * Clearing the path too means a run() that has not read it yet loads nothing.
     */
    public void parentDestroyed()
    {
        handler = null;
        mSelectedItemPath = null;
    }
        
    public void run()
    {
        log("thread_run");
        // Read once: parentDestroyed may clear the field on the main thread meanwhile.
        String selectedItemPath = mSelectedItemPath;
        if( selectedItemPath == null ) return;
        // player state 3: stopped, so a file other than the loaded one is loaded first. A paused
        // player resumes the file it holds.
        if( VRUtil.getVRServiceBinder().getPlayerState() == VRConst.NONESTATE
                && !selectedItemPath.equals(VRUtil.getVRServiceBinder().getCurrentPlayfilePath()) )
        {
            // START is posted before setPlayerUnit begins the load.
            if( VRUtil.mVoiceItemSize[mSelectedVoiceItemIdx] > mShowPopupFileSize )
            {
                log("fileSize = " + VRUtil.mVoiceItemSize[mSelectedVoiceItemIdx]);
                if( handler != null )
                {
                    handler.post(new Runnable() {
                        public void run() {
                            if( handler == null ) return;
                            Message msg = handler.obtainMessage();
                            msg.what = VRConst.LOADING_PROGRESS_START;   // large file
                            msg.sendToTarget();  
                        }
                    });
                }
            }
            
            // A failed load posts CANCEL and returns without waiting for completion.
            if( !VRUtil.getVRServiceBinder().setPlayerUnit( selectedItemPath ) )
            {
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
                return;
            }
        }
        try
        {
            new File(selectedItemPath);
        }catch(Exception e)
        {
            if( !VRUtil.getVRServiceBinder().setPlayerUnit( selectedItemPath ) )
            {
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
                return;
            }
            e.printStackTrace();
        }
        while ( !VRUtil.getVRServiceBinder().isLoadingComplete() );
        // Reached only after the poll above sees isLoadingComplete true, both after a fresh load
        // and when the player already held the file.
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
        
    
    private void log(String msg)
    {
        final String TAG = "VoiceRecorder : " + VRLoadingThread.class.getSimpleName();
        Log.i(TAG, msg);
    }
    
}
