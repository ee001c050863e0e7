/*
 * Stand-in for the device's microphone and encoders behind MediaRecorder (Robolectric's recorder
 * writes nothing): on stop it writes a real file of the chosen output format, as long as the time
 * recorded on the looper clock, and it tells the info listener when the max duration is reached.
 * The level meter follows the clock.
 */
package device;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {

    @RealObject
    private MediaRecorder recorder;

    private long startedAt;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable limitReached = new Runnable() {
        @Override
        public void run() {
            if (getInfoListener() != null) {
                getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
            }
        }
    };

    @Override
    @Implementation
    protected void start() {
        super.start();
        startedAt = SystemClock.uptimeMillis();
        if (getMaxDuration() > 0) {
            handler.postDelayed(limitReached, getMaxDuration());
        }
    }

    @Override
    @Implementation
    protected void stop() {
        handler.removeCallbacks(limitReached);
        super.stop();
        long recorded = SystemClock.uptimeMillis() - startedAt;
        if (getMaxDuration() > 0) {
            recorded = Math.min(recorded, getMaxDuration());
        }
        try {
            AudioCodec.write(new File(getOutputPath()), getOutputFormat(), recorded);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @Implementation
    protected void release() {
        handler.removeCallbacks(limitReached);
        super.release();
    }

    @Implementation
    protected int getMaxAmplitude() {
        return getState() == STATE_RECORDING ? (int) (SystemClock.uptimeMillis() / 100 % 16) * 2000 : 0;
    }
}
