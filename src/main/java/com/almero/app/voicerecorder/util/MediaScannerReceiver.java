/*
 * Listens for the system media scanner's start and finish broadcasts, stores the scanning flag
 * through VRUtil.setMediaScanningState, and then sends the app's own ACTION_MEDIA_SCANNING_DETECT
 * so other components can react.
 */
package com.almero.app.voicerecorder.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MediaScannerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or a null action is ignored, so nothing is stored or sent.
        if ( intent != null && intent.getAction() != null ) {
            String action = intent.getAction();

            Log.e("MediaScannerReceiver", "onReceive : action = " + action);

            if ( action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED) == true ) {
                VRUtil.setMediaScanningState(context, true);
                
                // The broadcast carries no extras and is the same for start and finish, so
                // listeners learn which one fired only from the flag stored just before it.
                context.sendBroadcast(new Intent(VRConst.ACTION_MEDIA_SCANNING_DETECT));
            }

            if ( action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED) == true ) {
                VRUtil.setMediaScanningState(context, false);
                
                context.sendBroadcast(new Intent(VRConst.ACTION_MEDIA_SCANNING_DETECT));
            }
        }
    }
}
