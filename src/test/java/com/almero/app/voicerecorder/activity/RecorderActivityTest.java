/*
 * Checks that the package's launch intent resolves to RecorderActivity and that the screen it
 * opens is ready to record. That means the timer at 00:00.0, the record button shown and enabled,
 * and the pause and stop row gone. It also checks that all three quality choices are shown and
 * that VRUtil's service binder is present in NONESTATE.
 */
package com.almero.app.voicerecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.almero.app.voicerecorder.R;
import com.almero.app.voicerecorder.util.VRConst;
import com.almero.app.voicerecorder.util.VRUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @Test
    public void launcherIntentOpensTheRecorderReadyToRecord() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.almero.app.voicerecorder");
        // Resolving through the package manager checks the manifest's launcher entry, not only the
        // class.
        assertEquals(RecorderActivity.class.getName(), launch.getComponent().getClassName());
        RecorderActivity activity = Robolectric.buildActivity(RecorderActivity.class, launch).setup().get();
        // Running the main looper lets the startup work posted during setup finish before the
        // screen is read.
        ShadowLooper.idleMainLooper();

        assertEquals("00:00.0", ((TextView) activity.findViewById(R.id.recording_time)).getText().toString());
        View rec = activity.findViewById(R.id.button_rec);
        assertTrue(rec.isShown() && rec.isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.rec_pause_stop_layout).getVisibility());
        for (int id : new int[] {R.id.soundquality_high, R.id.soundquality_normal, R.id.soundquality_mms}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertNotNull(VRUtil.getVRServiceBinder());
        assertEquals(VRConst.NONESTATE, VRUtil.getVRServiceBinder().getRecordingState());
    }
}
